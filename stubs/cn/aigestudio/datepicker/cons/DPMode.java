// Stand-in for the date picker library's pick-mode enum (DPMode); no registry serves that library.
package cn.aigestudio.datepicker.cons;

/**
 * How a click on a day is handled: SINGLE reports the day to the picker's listener, NONE ignores it.
 */
public enum DPMode {
    SINGLE,
    NONE
}
