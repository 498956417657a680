/*
 * Holds five lookup tables that turn a ButtonState into a small case number, indexed by the
 * constant's ordinal. Each table is sized to the number of ButtonState constants and filled once
 * in the static block, and any state a table does not list stays 0. For example, PROGRESS maps to
 * 2 in PROGRESS_PHASE_CASES, 1 in ACTIVE_STATE_CASES, 2 in FINISHING_STATE_CASES and 1 in
 * RUNNING_STATE_CASES.
 */
package app.loading.state;

/**
 * 按钮状态在各个 switch 中使用的分支映射表
 */
public final  class WorkStateMap {

    public static final int[] WAITING_STATE_CASES = new int[ButtonState.values().length];
    public static final int[] PROGRESS_PHASE_CASES;
    public static final int[] ACTIVE_STATE_CASES;
    public static final int[] FINISHING_STATE_CASES;
    public static final int[] RUNNING_STATE_CASES;

    static {
        // The tables are rebuilt from ordinal() at class load, so reordering the enum constants
        // keeps the state-to-case pairs intact.
        ButtonState waitingDone = ButtonState.WAITING_DONE;
        WAITING_STATE_CASES[waitingDone.ordinal()] = 1;
        WAITING_STATE_CASES[ButtonState.WAITING_TO_STOP.ordinal()] = 2;
        PROGRESS_PHASE_CASES = new int[ButtonState.values().length];
        ButtonState waitingProgress = ButtonState.WAITING_PROGRESS;
        PROGRESS_PHASE_CASES[waitingProgress.ordinal()] = 1;
        ButtonState progress = ButtonState.PROGRESS;
        PROGRESS_PHASE_CASES[progress.ordinal()] = 2;
        ButtonState done = ButtonState.DONE;
        PROGRESS_PHASE_CASES[done.ordinal()] = 3;
        ACTIVE_STATE_CASES = new int[ButtonState.values().length];
        ACTIVE_STATE_CASES[progress.ordinal()] = 1;
        ButtonState morphing = ButtonState.MORPHING;
        ACTIVE_STATE_CASES[morphing.ordinal()] = 2;
        ACTIVE_STATE_CASES[waitingProgress.ordinal()] = 3;
        FINISHING_STATE_CASES = new int[ButtonState.values().length];
        FINISHING_STATE_CASES[morphing.ordinal()] = 1;
        FINISHING_STATE_CASES[progress.ordinal()] = 2;
        FINISHING_STATE_CASES[waitingDone.ordinal()] = 3;
        ButtonState stopped = ButtonState.STOPPED;
        FINISHING_STATE_CASES[stopped.ordinal()] = 4;
        FINISHING_STATE_CASES[done.ordinal()] = 5;
        RUNNING_STATE_CASES = new int[ButtonState.values().length];
        RUNNING_STATE_CASES[progress.ordinal()] = 1;
        RUNNING_STATE_CASES[morphing.ordinal()] = 2;
        RUNNING_STATE_CASES[stopped.ordinal()] = 3;
    }
}
