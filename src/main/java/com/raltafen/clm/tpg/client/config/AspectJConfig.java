/*
 * Turns on Spring proxying so @Aspect beans can advise other beans' method calls.
 */
package com.raltafen.clm.tpg.client.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@Configuration
@EnableAspectJAutoProxy
public class AspectJConfig {}
