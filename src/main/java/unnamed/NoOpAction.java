/*
 * An action whose execute does nothing when the dispatcher runs it.
 */
package unnamed;

public final class NoOpAction extends Action {
	
	public final void execute() {}
}
