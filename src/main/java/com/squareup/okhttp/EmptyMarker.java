/*
 * An empty package-private class with no fields or methods.
 */
package com.squareup.okhttp;

class EmptyMarker
{
}
