/*
 * Declares an empty class with no fields or methods.
 */
package com.lanlavo.chatRoom;

public class ChatRoomValue {
}
