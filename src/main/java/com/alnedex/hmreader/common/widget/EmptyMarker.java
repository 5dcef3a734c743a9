/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.alnedex.hmreader.common.widget;

class EmptyMarker
{
}
