/*
 * Receives a data request's outcome: an error object or a result.
 */
package com.alletia.meteoalarm.datamanager;

public interface SDataManagerListener {

  public void onError(Object exception);

  public void onCompletion(Object object);

}
