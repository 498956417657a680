/*
 * Holds a single fixed integer id, named for a progress drawable.
 */
package app.ui.resources;

/**
 * 资源
 */

public final class ProgressResources {

    public static final int progressDrawableId = 2131231071;
}
