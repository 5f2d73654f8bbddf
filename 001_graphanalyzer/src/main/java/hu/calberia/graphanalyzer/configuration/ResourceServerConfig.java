/*
 * Configures the application as an OAuth2 resource server. Incoming tokens are checked by the
 * injected token services against the configured resource id, and the HTTP rules decide which REST
 * paths need a valid token. Spring calls both configure methods during startup.
 */
package hu.calberia.graphanalyzer.configuration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.token.ResourceServerTokenServices;

@Configuration
@EnableResourceServer
public class ResourceServerConfig extends ResourceServerConfigurerAdapter {

    @Value(value = "${security.jwt.resource-ids}")
    private String resourceIds;

    private final ResourceServerTokenServices tokenServices;

    public ResourceServerConfig(final ResourceServerTokenServices tokenServices) {
        this.tokenServices = tokenServices;
    }

    @Override
    public void configure(final ResourceServerSecurityConfigurer resources) {
        // A token whose resource ids don't include this value is rejected; the value comes
        // directly from the security.jwt.resource-ids property.
        resources.resourceId(resourceIds).tokenServices(tokenServices);
    }

    @Override
    public void configure(final HttpSecurity http) throws Exception {
        http.requestMatchers().and()
                .authorizeRequests()
                .antMatchers("/rest/oauth/authorize",
                             "/rest/oauth/token",
                             "/rest/user/register",
                             "/rest/download/standalone"
                ).permitAll()
                .antMatchers("/rest/**").authenticated();
    }
}
