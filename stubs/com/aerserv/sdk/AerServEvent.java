// Stand-in for the AerServ SDK: ad events reported to the listener.
package com.aerserv.sdk;

public enum AerServEvent
{
    PRELOAD_READY
}
