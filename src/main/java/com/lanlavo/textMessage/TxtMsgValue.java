/*
 * Declares the TxtMsgValue class, which has no fields, constructors or methods of its own.
 */
package com.lanlavo.textMessage;

public class TxtMsgValue 
{
}
