/*
 * Six categories with no fields or methods; only the constant names and their order carry meaning.
 */
package cn.mr.venus.cacheservice;

public enum VersionType {
    ClientSysProps,
    SystemSysProps,
    Permission,
    ClientDictionary,
    SystemDictionary,
    Terminology
}
