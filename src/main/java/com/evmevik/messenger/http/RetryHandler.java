/*
 * Decides whether the Apache HTTP client should run a request again after an IOException, and
 * pauses before each retry. Exceptions are sorted by instanceof checks against two static class
 * sets. An exception in neither set is retried while attempts remain.
 */
package com.evmevik.messenger.http;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

class RetryHandler implements HttpRequestRetryHandler
{
	private final int maxRetries; //How many times to retry
	private final int retryIntervalMs; //How long to wait for between retries
	
	/**
	 * Shared by all instances and matched with isInstance, so subclasses count, such as
	 * ConnectException as a SocketException.
	 */
	private static final HashSet<Class<?>> retriableExceptions = new HashSet<Class<?>>();
	private static final HashSet<Class<?>> fatalExceptions = new HashSet<Class<?>>();
	
	static
	{
		retriableExceptions.add(NoHttpResponseException.class);
		retriableExceptions.add(UnknownHostException.class);
		retriableExceptions.add(SocketException.class);
		
		fatalExceptions.add(InterruptedIOException.class); //Timeout
		fatalExceptions.add(SSLException.class); //SSL error
	}
	
	//Use this constructor when you want to configure the settings of the handler
	public RetryHandler(int numberOfTimes, int retryIntervalMs)
	{
		maxRetries = numberOfTimes;
		this.retryIntervalMs = retryIntervalMs;
	}

	@Override
	public boolean retryRequest(IOException exception, int currentExecutionCount,
			HttpContext ctx)
	{
		boolean retry = true;
		Boolean bSent = (Boolean) ctx.getAttribute("http.request_sent");
		final boolean sent = (bSent != null && bSent);
		//Outside the allowed count, don't retry
		if (currentExecutionCount > maxRetries)
		{
			// With maxRetries 3, count 4 stops here, so at most three retries follow the first
			// run.
			retry = false;
		}
		else if (!matchesAny(retriableExceptions, exception) && matchesAny(fatalExceptions, exception)) //never retry
		{
			// Retriable is checked first, so a class in both sets is still retried; socket
			// timeouts, being InterruptedIOExceptions, stop here.
			retry = false;
		}
		
		if (retry)
		{
			HttpUriRequest request = (HttpUriRequest)
			ctx.getAttribute("http.request");
			// Returns false without sleeping or printing the stack trace.
			if (request == null) {
				return false;
			}
		}
		
		if (retry)
		{
			// Blocks the calling thread for the whole interval.
			SystemClock.sleep(retryIntervalMs);
		}
		else
		{
			exception.printStackTrace();
		}
		
		return retry;
	}
	
	/**
	 * True at the first class the throwable is an instance of; an empty set gives false.
	 */
	protected boolean matchesAny(HashSet<Class<?>> exceptions, Throwable catchMe)
	{
		for (Class<?> cls : exceptions)
		{
			if (cls.isInstance(catchMe))
			{
				return true;
			}
		}
		
		return false;
	}
}
