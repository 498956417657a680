/*
 * Maps ProgressType ordinals to case numbers: DETERMINATE to 1, INDETERMINATE to 2, and any other
 * constant to 0.
 */
package app.ui.progress;

/**
 * 进度类型在 switch 中使用的分支映射表
 */
public final  class ProgressStateMap{

    public static final int[] PROGRESS_TYPE_CASES = new int[ProgressType.values().length];

    static {
        PROGRESS_TYPE_CASES[ProgressType.DETERMINATE.ordinal()] = 1;
        PROGRESS_TYPE_CASES[ProgressType.INDETERMINATE.ordinal()] = 2;
    }
}
