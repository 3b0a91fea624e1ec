package com.evdetra.browser.tabs;

/**
 * 标签常量
 */
public final class TabConstants {

    /** 	标签状态 */
    public static class TabState {
    }

    /**
     * Holds no members, like TabState, so there are no slot constants to use.
     */
    public static class TabSlot {
    }

    /**
     * Holds no members either; HomeActivity listens for it as for TabSlot.
     */
    public static class TabSlotRemoved {
    }
}
