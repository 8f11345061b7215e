package app.state;

/** The camera states a quirk-aware session starts from. */
public class StateList {}
