package net.norvilor;

/**
 * Has no fields or methods, so only its type can be used.
 */
class EmptyMarker
{
}
