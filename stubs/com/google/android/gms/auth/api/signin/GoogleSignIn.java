// Stand-in for Google Sign-In: remembers the account signed in during this process.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn
{
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient( Activity activity, GoogleSignInOptions options )
    {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount( Context context )
    {
        return lastAccount;
    }

    // The result intent carries the picked account name in "account"; without it the user cancelled.
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent( Intent data )
    {
        String name = data == null ? null : data.getStringExtra( "account" );
        if ( name == null )
            return Task.forException( new ApiException( 12501, null ) );
        lastAccount = new GoogleSignInAccount( name );
        return Task.forResult( lastAccount );
    }
}
