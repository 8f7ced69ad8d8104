/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package com.dalnotra.qob.network.model.event;

public class LoginExpiredEvent {

}
