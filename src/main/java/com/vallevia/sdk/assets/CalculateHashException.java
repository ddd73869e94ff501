/*
 * Checked exception with a message and an optional cause; the one-argument constructor passes a
 * null cause.
 */
package com.vallevia.sdk.assets;

public class CalculateHashException
  extends Exception
{
  private static final long serialVersionUID = 1L;
  
  public CalculateHashException(String message)
  {
    this(message, null);
  }
  
  public CalculateHashException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
