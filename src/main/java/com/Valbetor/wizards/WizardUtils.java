package com.Valbetor.wizards;

/** Account wizards: an account records the id of the wizard that made it ("BASIC" here). */
public class WizardUtils {
	public static class WizardInfo {
		public String id;

		public WizardInfo(String id) {
			this.id = id;
		}
	}
}
