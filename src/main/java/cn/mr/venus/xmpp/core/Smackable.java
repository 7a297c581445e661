/*
 * Defines the XMPP operations as a Binder interface, together with the plumbing that carries them
 * between processes. Callers get an implementation through Stub.asInterface, which hands back the
 * local object when the binder lives in the same process and a Proxy otherwise. The Proxy turns
 * each call into a Parcel tagged with the interface descriptor and a transaction code.
 * Stub.onTransact on the receiving side reads that layout back in the same order and dispatches to
 * the concrete method. Both sides must agree on the codes and on the field order, so a change to
 * one side has to be made on the other too.
 */
package cn.mr.venus.xmpp.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.mr.venus.xmpp.connect.XMPPClient;
import cn.mr.venus.xmpp.message.XMPPMessage;

/**
 * The XMPP connection and communication interface.
 */
public interface Smackable extends IInterface {

	public void connect(XMPPClient xmppClient) throws RemoteException;

	public void disconnect() throws RemoteException;

	public void register(XMPPClient xmppClient) throws RemoteException;

	public void login(XMPPClient xmppClient) throws RemoteException;

	public void sendMessage(XMPPMessage xmppMessage) throws RemoteException;

	public boolean isConnected() throws RemoteException;

	public boolean isRegistered(String username) throws RemoteException;

	public boolean isAuthenticated() throws RemoteException;

	public static abstract class Stub extends Binder implements Smackable {

		/**
		 * Every Proxy call writes this as the interface token and the Stub side checks it with
		 * enforceInterface; attachInterface also registers the local object under it, so
		 * asInterface can find that object.
		 */
		private static final String DESCRIPTOR = "cn.mr.venus.xmpp.core.Smackable";

		/**
		 * Each code is an offset from FIRST_CALL_TRANSACTION, and the Proxy and onTransact must
		 * use the same value for a method; changing one without the other routes a call to the
		 * wrong method.
		 */
		static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_isRegistered = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_isAuthenticated = IBinder.FIRST_CALL_TRANSACTION + 7;

		/**
		 * Registering this object with its descriptor makes queryLocalInterface on this binder
		 * return it, so same-process callers skip parceling.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, and the object itself when it is local and implements
		 * Smackable. Any other binder gets a Proxy that forwards calls through transact.
		 */
		public static Smackable asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof Smackable))) {
				return ((Smackable) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the system's descriptor query without enforceInterface, since the query
			// carries no arguments.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_connect: {
				data.enforceInterface(DESCRIPTOR);
				XMPPClient xmppClient;
				// A nullable parcelable travels as a flag int followed by the object: 1 then its
				// fields, or 0 alone, matching the Proxy's writeInt(1) and writeInt(0). For
				// example, a null client arrives as a single 0 and is passed on as null.
				if ((0 != data.readInt())) {
					xmppClient = XMPPClient.CREATOR.createFromParcel(data);
				} else {
					xmppClient = null;
				}
				connect(xmppClient);
				// The no-exception header has to come before any result, because the Proxy calls
				// readException before it reads anything else.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_disconnect: {
				data.enforceInterface(DESCRIPTOR);
				disconnect();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_register: {
				data.enforceInterface(DESCRIPTOR);
				XMPPClient xmppClient;
				if ((0 != data.readInt())) {
					xmppClient = XMPPClient.CREATOR.createFromParcel(data);
				} else {
					xmppClient = null;
				}
				register(xmppClient);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_login: {
				data.enforceInterface(DESCRIPTOR);
				XMPPClient xmppClient;
				if ((0 != data.readInt())) {
					xmppClient = XMPPClient.CREATOR.createFromParcel(data);
				} else {
					xmppClient = null;
				}
				login(xmppClient);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_sendMessage: {
				data.enforceInterface(DESCRIPTOR);
				XMPPMessage message;
				if ((0 != data.readInt())) {
					message = XMPPMessage.CREATOR.createFromParcel(data);
				} else {
					message = null;
				}
				this.sendMessage(message);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isConnected: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isConnected();
				reply.writeNoException();
				// A boolean is sent as int 1 or 0, and the Proxy treats any non-zero value as
				// true.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isRegistered: {
				data.enforceInterface(DESCRIPTOR);
				// The username is read directly, with no presence flag, matching
				// Proxy.isRegistered, which writes it with writeString.
				boolean result = this.isRegistered(data.readString());
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isAuthenticated: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isAuthenticated();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			}
			// Codes not handled above go to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			// The Stub is itself the binder, so it returns this.
			return this;
		}

		private static class Proxy implements Smackable {

			private IBinder mRemote;

			Proxy(IBinder obj) {
				mRemote = obj;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void connect(XMPPClient xmppClient) throws RemoteException {
				// Both parcels come from the shared pool and are recycled in finally, so they are
				// returned even when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if ((xmppClient != null)) {
						data.writeInt(1);
						xmppClient.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Flags 0 makes this a two-way call that waits until the remote side has
					// finished.
					mRemote.transact(Stub.TRANSACTION_connect, data, reply, 0);
					// Rethrows an exception that the remote side wrote into the reply. When the
					// remote side wrote writeNoException, this only consumes the header.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void disconnect() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_disconnect, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void register(XMPPClient xmppClient) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if ((xmppClient != null)) {
						data.writeInt(1);
						xmppClient.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_register, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void login(XMPPClient xmppClient) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if ((xmppClient != null)) {
						data.writeInt(1);
						xmppClient.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_login, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void sendMessage(XMPPMessage xmppMessage) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if ((xmppMessage != null)) {
						data.writeInt(1);
						xmppMessage.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isConnected() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isConnected, data, reply, 0);
					reply.readException();
					// The result is read after readException, in the same order onTransact wrote
					// them.
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean isRegistered(String username) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(username);
					mRemote.transact(Stub.TRANSACTION_isRegistered, data, reply, 0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean isAuthenticated() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isAuthenticated, data, reply, 0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
		}
	}

}
