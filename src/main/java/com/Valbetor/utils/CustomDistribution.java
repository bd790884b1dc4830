package com.Valbetor.utils;

import com.Valbetor.wizards.WizardUtils;

/** What this distribution of the app offers. */
public class CustomDistribution {
	/** No SIP text messages (the chat goes over XMPP). */
	public static boolean supportMessaging() {
		return false;
	}

	public static boolean showFirstSettingScreen() {
		return false;
	}

	/** Accounts are made by the "BASIC" wizard. */
	public static WizardUtils.WizardInfo getCustomDistributionWizard() {
		return new WizardUtils.WizardInfo("BASIC");
	}

	/** Only the account the registration made. */
	public static boolean distributionWantsOtherAccounts() {
		return false;
	}
}
