-- Debian's prosody for the tests: a plain process on loopback, started by XmppJobsTest
-- with XMPP_PORT (a free port) and XMPP_DATA (a fresh folder) in its environment.
run_as_root = true
pidfile = ENV_XMPP_DATA .. "/prosody.pid"
data_path = ENV_XMPP_DATA
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_XMPP_PORT) }
c2s_direct_tls_ports = { }
modules_enabled = { "roster", "saslauth", "tls", "disco", "register", "ping" }
modules_disabled = { "s2s", "s2s_auth_certs", "offline" }
authentication = "internal_hashed"
certificates = "."
allow_registration = true
log = { { levels = { min = "info" }, to = "console" } }

VirtualHost "127.0.0.1"
