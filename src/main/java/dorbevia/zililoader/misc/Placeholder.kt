/*
 * Declares an empty class with no members or behaviour.
 */
package dorbevia.zililoader.misc

class Placeholder {}
