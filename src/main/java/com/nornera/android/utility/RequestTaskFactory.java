/*
 * Creates request handlers through one shared factory instance. The static create method delegates
 * to newTask, which builds a RequestHandlerImpl from the request config and the error handler
 * manager.
 */
package com.nornera.android.utility;

import com.nornera.android.core.exception.ErrorHandlerManager;

public class RequestTaskFactory
{

    private static RequestTaskFactory factory = new RequestTaskFactory();

    public static RequestHandler create(RequestConfig requestConfig, ErrorHandlerManager errorHandlerManager)
    {
        return factory.newTask(requestConfig, errorHandlerManager);
    }

    public RequestHandler newTask(RequestConfig requestConfig,ErrorHandlerManager errorHandlerManager)
    {
        return new RequestHandlerImpl(requestConfig, errorHandlerManager);
    }
}
