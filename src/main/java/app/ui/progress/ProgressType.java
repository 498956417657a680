package app.ui.progress;

/**
 * Whether a progress bar shows a known amount or runs without one.
 */
public enum ProgressType {
    DETERMINATE, INDETERMINATE
}
