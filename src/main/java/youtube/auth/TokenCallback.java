/*
 * Stores the token exchange result or error in the AuthState, which then holds the tokens that
 * createLiveEvent refreshes. The authorized flag is not changed here.
 */
package youtube.auth;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

class TokenCallback implements AuthorizationService.TokenResponseCallback
{
    final AuthManager host;

    TokenCallback(AuthManager host)
    {
        this.host = host;
    }

    public void onTokenRequestCompleted(TokenResponse resp, AuthorizationException ex)
    {
        host.authStateStore.updateAfterTokenResponse(resp, ex);
    }
}
