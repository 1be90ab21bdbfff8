// Stand-in for the vendor's server-switch choices (com.thinmoo.utils, no jar is served). Each names a
// server family; this app has one server setting, so all three answer the same addresses.
package com.thinmoo.utils;

public enum ServerContainer {
    THINMOO_APP_SERVER,
    THINMOO_HUAWEI_APP_SERVER,
    SMART_TALK_APP_SERVER
}
