// Stand-in for the AerServ SDK: receives ad events.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener
{
    void onAerServEvent( AerServEvent event, List list );
}
