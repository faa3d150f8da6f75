/*
 * Declares an empty class with no fields or methods.
 */
package com.alvitra.alvitra.object;

public class RelatedItems {
}
