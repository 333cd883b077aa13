/*
 * Runs the inherited select with the id given at construction.
 */
package unnamed;

public final class DeleteEntryTask extends ReorderAction {

	private Integer id;

	public DeleteEntryTask(Integer id) {
		this.id = id;
	}

	public void execute() {
		select(id);
	}
}
