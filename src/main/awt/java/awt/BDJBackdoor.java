package java.awt;

/**
 * Made once when BD-J starts (BDJCFacade.initBDJ), which keeps no reference to it and calls nothing
 * on it: loading it in java.awt is all its caller asks, so it has no members.
 */
public class BDJBackdoor
{
}
