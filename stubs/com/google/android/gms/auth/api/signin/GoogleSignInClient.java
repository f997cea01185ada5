// Stand-in for Google Sign-In: silent sign-in works only after an interactive one.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient
{
    GoogleSignInClient()
    {
    }

    public Task<GoogleSignInAccount> silentSignIn()
    {
        // Only an account picked earlier in this process counts here, unlike Google Sign-In, which
        // can restore a stored sign-in.
        if ( GoogleSignIn.lastAccount == null )
            return Task.forException( new ApiException( 4, "sign-in required" ) );
        return Task.forResult( GoogleSignIn.lastAccount );
    }

    public Intent getSignInIntent()
    {
        return new Intent( "com.google.android.gms.auth.SIGN_IN" );
    }
}
