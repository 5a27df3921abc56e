/*
 * Spring AOP aspect that logs around methods carrying one of two annotations. For timed methods it
 * wraps the call in a StopWatch and logs the elapsed milliseconds whether the call returns or
 * throws, with an extra error line when an Exception escapes. For parameter-logged methods it
 * logs, before the call, the entries of the method's first argument, read as a string map.
 */
package com.raltafen.clm.tpg.client.logging;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;

@Aspect
@Component
public class LoggingAspect {

    public static final Logger LOGGER = LogManager.getLogger(LoggingAspect.class);

    @Around("@annotation(com.raltafen.clm.tpg.client.logging.LogExecutionTime)")
    public Object methodTimeLogger(ProceedingJoinPoint joinPoint) throws Throwable {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();

        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();

        // The watch id becomes "SimpleClassName.methodName", and both log lines below use it.
        StopWatch methodWatch = new StopWatch(className + "." + methodName);
        methodWatch.start(methodName);
        
        try {
        	return joinPoint.proceed();
        } catch (Exception exception) {  
            // Only Exception is caught here, and it is rethrown unchanged; an Error skips this
            // line, but the finally block still logs the time.
            LOGGER.error("Exception detected while executing " + methodWatch.getId());
            
        	throw exception;
        } finally {
        	// The watch must be stopped before its total time is read.
        	methodWatch.stop();
            LOGGER.info(methodWatch.getId() + " execution took " + methodWatch.getTotalTimeMillis() + " ms");
		}
    }
    
    @Before("@annotation(com.raltafen.clm.tpg.client.logging.LogParameters)")
    public void logMethodParameters(JoinPoint joinPoint) {
	    MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();

	    String className = methodSignature.getDeclaringType().getSimpleName();
	    String methodName = methodSignature.getName();
    	
        // The annotated method's first argument must be a Map<String, String>, or this cast fails.
        String parametersString = getParametersAsString((Map<String, String>) joinPoint.getArgs()[0]);

        LOGGER.info(className + '.' + methodName + " parameters ->\n" + parametersString);
    }
    
	private String getParametersAsString(Map<String, String> parameters) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("{\n");
		// Keys with null values are skipped, and an empty map yields "{\n}".
		parameters.keySet().stream().filter(key -> parameters.get(key) != null)
				.forEach(key -> stringBuilder.append("[" + key + " : " + parameters.get(key) + "]\n"));
		stringBuilder.append("}");

		return stringBuilder.toString();
	}

}
