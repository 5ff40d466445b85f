/*
 * Supplies the controller's display manager; Controller hands itself in through setController
 * while it is being constructed.
 */
package ru.belnotra.cardsdk.client.controller;

import ru.belnotra.cardsdk.client.ui.DisplayManager;

public abstract class ControllerDataFactory {

	protected Controller controller;

	public ControllerDataFactory() {
	}

	public void setController(Controller controller) {
		this.controller = controller;
	}

	abstract public DisplayManager getDisplayManager();
}
