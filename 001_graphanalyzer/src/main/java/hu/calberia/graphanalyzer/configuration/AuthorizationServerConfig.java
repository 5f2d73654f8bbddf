/*
 * Sets up the OAuth2 authorization server, where one in-memory client trades a user's email and
 * password for a JWT access token. The client secret is checked through the shared PasswordEncoder
 * and the user's credentials through the AuthenticationManager. Tokens are written by the
 * JwtAccessTokenConverter and read back by the TokenStore, both built in SecurityConfig. The three
 * configure methods are callbacks that Spring invokes while it builds the server; application code
 * does not call them.
 */
package hu.calberia.graphanalyzer.configuration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableAuthorizationServer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;

/**
 * Serves POST /oauth/token with the password grant for the one client of the settings.
 */
@Configuration
@EnableAuthorizationServer
public class AuthorizationServerConfig extends AuthorizationServerConfigurerAdapter {

    /**
     * Client id, secret and resource ids come from the security.jwt properties, and startup fails
     * if any of them is missing.
     */
    @Value("${security.jwt.client-id}")
    private String clientId;

    @Value("${security.jwt.client-secret}")
    private String clientSecret;

    @Value("${security.jwt.resource-ids}")
    private String resourceIds;

    private final AuthenticationManager authenticationManager;
    private final PasswordEncoder passwordEncoder;
    private final TokenStore tokenStore;
    private final JwtAccessTokenConverter accessTokenConverter;

    public AuthorizationServerConfig(final AuthenticationManager authenticationManager,
                                     final PasswordEncoder passwordEncoder,
                                     final TokenStore tokenStore,
                                     final JwtAccessTokenConverter accessTokenConverter) {
        this.authenticationManager = authenticationManager;
        this.passwordEncoder = passwordEncoder;
        this.tokenStore = tokenStore;
        this.accessTokenConverter = accessTokenConverter;
    }

    @Override
    public void configure(final AuthorizationServerSecurityConfigurer security) {
        // The in-memory client's secret is stored encoded, so an incoming secret must be compared
        // through this same encoder.
        security.passwordEncoder(passwordEncoder);
    }

    @Override
    public void configure(final ClientDetailsServiceConfigurer clients) throws Exception {
        // Only the password grant and the read and write scopes are allowed, and the whole
        // resource-ids value becomes a single resource id.
        clients.inMemory()
                .withClient(clientId)
                .secret(passwordEncoder.encode(clientSecret))
                .authorizedGrantTypes("password")
                .scopes("read", "write")
                .resourceIds(resourceIds);
    }

    @Override
    public void configure(final AuthorizationServerEndpointsConfigurer endpoints) {
        // Setting the authentication manager is what enables the password grant, and the converter
        // makes each issued access token a signed JWT.
        endpoints.authenticationManager(authenticationManager)
                .tokenStore(tokenStore)
                .accessTokenConverter(accessTokenConverter);
    }
}
