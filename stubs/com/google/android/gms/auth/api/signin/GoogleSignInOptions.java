// Stand-in for Google Sign-In: options carry nothing here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions
{
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions()
    {
    }

    public static class Builder
    {
        private final GoogleSignInOptions options;

        public Builder( GoogleSignInOptions options )
        {
            this.options = options;
        }

        public GoogleSignInOptions build()
        {
            // Returns the very object given, where Google Sign-In builds a new one.
            return options;
        }
    }
}
