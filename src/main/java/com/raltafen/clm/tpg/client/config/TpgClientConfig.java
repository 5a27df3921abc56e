package com.raltafen.clm.tpg.client.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.PropertySource;

/**
 * The type Tpg client config.
 */
@Configuration
@ComponentScan("com.raltafen.clm.tpg.client")
@PropertySource("classpath:application.properties")
@ImportResource("classpath*:spring-cnam-core.xml")
public class TpgClientConfig {

}
