/*
 * Empty serializable type with no fields or methods.
 */
package com.alvitra.alvitra.object;

import java.io.Serializable;

public class ChatRoom implements Serializable{

}
