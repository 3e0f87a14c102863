/*
 * handle takes a value of type T; exception takes an ActionException.
 */
package com.evsavel.gameservice.base;

import com.evsavel.gameservice.network.ActionException;

public interface Callback<T> {
    void handle(T t);

    void exception(ActionException e);
}
