/*
 * Turns a menu action code into a UI state change. Codes of 4096 and above hold a group in their
 * upper bits and an item index in the low 12 bits. Each group either records its selection in
 * BattleClient fields, opens a lazily built input form, or swaps in a new state code. A few
 * resulting codes first go through BattleClient.updateProgress, which can end the call. Every
 * other path ends in BattleClient.showState with the final code, including -1 after a form is
 * shown or a flag is stored.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ActionDispatcher implements FontMetrics
{
	/**
	 * Only the check-box group (36864) reads item; every other path accepts null, as SoftKeys2
	 * passes it.
	 */
	public static void dispatchAction(int action, Widget2 item) {
		int cost = 0;
		final int beans = BattleClient.parseIntOr(BattleClient.beanCount, 0);
		// cost becomes the negated bean count when that count is at or below the threshold in
		// feeInfo[6], and otherwise stays 0; 5 beans against a threshold of 10 gives -5. Every
		// updateProgress call below receives it.
		if (beans <= BattleClient.parseIntOr(BattleClient.feeInfo[6], 0)) {
			cost = -beans;
		}
		// Masking with -4096 clears the low 12 bits, so 8195 selects case 8192 with index 3; codes
		// below 4096 mask to 0, match no case and keep their value.
		switch (action & -4096) {
			case 4096: {
				BattleClient.selectedInvite = action - 4096;
				BattleClient.appleCharged = true;
				action = 207;
				break;
			}
			case 8192: {
				BattleClient.selectedBattle = action - 8192;
				if (BattleClient.updateProgress(true, 0, 205, cost, false)) {
					return;
				}
				action = 205;
				break;
			}
			case 12288: {
				BattleClient.selectedUser = action - 12288;
				BattleClient.setNestedValue("UABS", 0, "vsname", BattleClient.getString("H_lu_name" + BattleClient.selectedUser));
				// User ids follow the two earlier hall groups in one indexed list, so the index is
				// offset by both counts: with counts 3 and 2 and user 1 the key is H_user_uid6.
				BattleClient.lastCommand = BattleClient.getString("H_user_uid" + (BattleClient.hallCounts[0] + BattleClient.hallCounts[1] + BattleClient.selectedUser));
				BattleClient.battleChoice = BattleClient.getString("PK_6");
				BattleClient.setSetting("B_c", BattleClient.getString("PK_6"));
				action = 55;
				break;
			}
			case 16384: {
				// LoaderThread reads the battle id from H_ll_bid with animStep when its step is
				// 206.
				BattleClient.animStep = action - 16384;
				BattleClient.selectedBattle = action - 16384;
				if (BattleClient.updateProgress(true, 0, 206, cost, false)) {
					return;
				}
				action = 206;
				break;
			}
			case 20480: {
				BattleClient.selectedUser = action - 20480;
				action = 208;
				break;
			}
			case 24576: {
				action = 209;
				break;
			}
			case 28672: {
				action = 210;
				break;
			}
			case 32768: {
				action = 211;
				break;
			}
			case 36864: {
				final int index = action - 36864;
				action = -1;
				BattleClient.flags[index] = item.isChecked();
				break;
			}
			case 40960: {
				// The form and field are built once and reused; the field's initial B_c text is
				// replaced by baseUrl on every visit.
				if (BattleClient.battleForm == null) {
					BattleClient.battleForm = new Form(BattleClient.getString("PK_7"));
					BattleClient.amountField = new TextField(BattleClient.getString("PK_8"), BattleClient.getString("B_c"), 30, 0);
					BattleClient.battleForm.append(BattleClient.amountField);
				}
				BattleClient.amountField.setString(BattleClient.baseUrl);
				// Removing both commands before adding them back leaves OK and Back attached in
				// this order, whatever the form held before.
				BattleClient.battleForm.removeCommand(BattleClient.okCommand);
				BattleClient.battleForm.removeCommand(BattleClient.backCommand);
				BattleClient.battleForm.addCommand(BattleClient.okCommand);
				BattleClient.battleForm.addCommand(BattleClient.backCommand);
				BattleClient.battleForm.setCommandListener(BattleClient.instance);
				Display.getDisplay(BattleClient.midlet).setCurrent(BattleClient.battleForm);
				action = -1;
				break;
			}
			case 45056: {
				action = -1;
				for (int i = BattleClient.flags.length - 1; i >= 0; --i) {
					if (BattleClient.flags[i]) {
						action = 49;
						break;
					}
				}
				break;
			}
			case 49152: {
				BattleClient.appleCharged = false;
				action = 214;
				break;
			}
			case 53248: {
				// Stores index+1 followed by "00" as B_g: 53250 has index 2 and stores "300".
				BattleClient.setSetting("B_g", new StringBuffer(String.valueOf(action - 53248 + 1)).append("00").toString());
				action = -1;
				break;
			}
			case 57344: {
				action = 212;
				break;
			}
			case 61440: {
				BattleClient.setSetting("B_bid", BattleClient.getIndexedValue("SV_detail", action - 61440));
				action = 215;
				break;
			}
			case 65536: {
				action = 216;
				break;
			}
			case 69632: {
				if (BattleClient.declarationForm == null) {
					BattleClient.declarationForm = new Form(BattleClient.getString("BATTLE_16"));
					BattleClient.codeField = new TextField(BattleClient.getString("BATTLE_17"), "2", 8, TextField.NUMERIC);
					BattleClient.declarationForm.append(BattleClient.codeField);
				}
				BattleClient.declarationForm.removeCommand(BattleClient.okCommand);
				BattleClient.declarationForm.removeCommand(BattleClient.backCommand);
				BattleClient.declarationForm.addCommand(BattleClient.okCommand);
				BattleClient.declarationForm.addCommand(BattleClient.backCommand);
				BattleClient.declarationForm.setCommandListener(BattleClient.instance);
				Display.getDisplay(BattleClient.midlet).setCurrent(BattleClient.declarationForm);
				action = -1;
				break;
			}
			case 73728:
			case 77824: {
				action = 58;
				break;
			}
			case 81920: {
				action = 60;
				break;
			}
			case 86016: {
				action = 61;
				break;
			}
			case 90112: {
				action = 62;
				break;
			}
			case 94208: {
				action = 63;
				break;
			}
			case 98304: {
				action = 219;
				break;
			}
			case 102400: {
				action = 218;
				break;
			}
			case 131072: {
				BattleClient.openWapSite();
				action = 0;
				break;
			}
			case 147456: {
				// LoaderThread step 67 checks active to choose the card password reset over an
				// exchange.
				BattleClient.active = true;
				action = 5;
				break;
			}
			case 151552: {
				if (BattleClient.coinForm == null) {
					BattleClient.coinForm = new Form(BattleClient.getString("GOLD_TO_EXCHANGE"));
					// The field starts from the B_d setting, which LoaderThread fills from u_gold.
					BattleClient.cardField = new TextField(BattleClient.getString("MEDAL_NUM"), BattleClient.getString("B_d"), 8, TextField.NUMERIC);
					BattleClient.coinForm.append(BattleClient.cardField);
				}
				BattleClient.coinForm.removeCommand(BattleClient.okCommand);
				BattleClient.coinForm.removeCommand(BattleClient.backCommand);
				BattleClient.coinForm.addCommand(BattleClient.okCommand);
				BattleClient.coinForm.addCommand(BattleClient.backCommand);
				BattleClient.coinForm.setCommandListener(BattleClient.instance);
				Display.getDisplay(BattleClient.midlet).setCurrent(BattleClient.coinForm);
				action = -1;
				break;
			}
		}
		// No case above yields 203, 52 or 42, so these checks apply only to codes below 4096
		// passed in directly; a true result from updateProgress skips showState.
		if (action == 203) {
			if (BattleClient.updateProgress(true, 0, 203, cost, false)) {
				return;
			}
		}
		else if (action == 52) {
			if (BattleClient.updateProgress(true, 0, 213, cost, false)) {
				return;
			}
		}
		else if (action == 42 && BattleClient.updateProgress(true, 45, 42, cost, false)) {
			return;
        }
		BattleClient.showState(action);
    }
}
