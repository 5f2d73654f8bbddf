/*
 * Builds the beans behind issuing and checking tokens. The AuthenticationManager looks users up
 * through UserService and verifies their passwords with the PasswordEncoder. The JWT converter,
 * the token store and the token services all share one signing key. prePostEnabled turns on
 * @PreAuthorize and @PostAuthorize checks on methods.
 */
package hu.calberia.graphanalyzer.configuration;

import hu.calberia.graphanalyzer.service.UserService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.provider.token.DefaultTokenServices;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;
import org.springframework.security.oauth2.provider.token.store.JwtTokenStore;

/**
 * Signs users in against UserService and issues JWT tokens signed with security.jwt.signing-key;
 * a token's principal is the user's email and its authorities are the role names.
 */
@Configuration
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class SecurityConfig {

    @Value("${security.jwt.signing-key}")
    private String signingKey;

    @Bean
    public AuthenticationManager authenticationManager(final UserService userService,
                                                       final PasswordEncoder passwordEncoder) {
        // DaoAuthenticationProvider loads the user by email and then compares the raw password
        // with the stored hash.
        final DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(userService);
        provider.setPasswordEncoder(passwordEncoder);
        return new ProviderManager(provider);
    }

    @Bean
    public JwtAccessTokenConverter accessTokenConverter() {
        final JwtAccessTokenConverter converter = new JwtAccessTokenConverter();
        // The same key signs new tokens and verifies presented ones, so changing it makes every
        // earlier token unreadable.
        converter.setSigningKey(signingKey);
        return converter;
    }

    @Bean
    public TokenStore tokenStore(final JwtAccessTokenConverter accessTokenConverter) {
        // The store keeps nothing itself; it reads tokens back by decoding and verifying them with
        // the converter.
        return new JwtTokenStore(accessTokenConverter);
    }

    @Bean
    @Primary
    public DefaultTokenServices tokenServices(final TokenStore tokenStore) {
        final DefaultTokenServices tokenServices = new DefaultTokenServices();
        tokenServices.setTokenStore(tokenStore);
        return tokenServices;
    }
}
