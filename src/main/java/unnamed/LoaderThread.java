/*
 * Background worker that performs one BattleClient request, chosen by the last step code. It
 * clears the done flag and records a start time. It then runs the matching request, together with
 * any settings or next step that depend on the request's status, and marks the task done. A step
 * code with no case still gets marked done. Any Throwable instead sets next step 11 and leaves the
 * done flag false.
 */
package unnamed;

final class LoaderThread extends Thread {
	public final void run() {
		try {
			BattleClient.setTaskDone(false);
            BattleClient.setTaskStartTime(System.currentTimeMillis());
            // Several codes share one request; for example, 88 and 90 to 93 all call
            // fetchRandomId.
            switch (BattleClient.getLastStep()) {
				case 0:
				case 18:
				case 20:
				case 45: {
					BattleClient.refreshState();
					break;
				}
				case 6: {
					BattleClient.requestStepData();
					break;
				}
				case 13:
				case 16: {
					BattleClient.fetchScoreSeed();
					break;
				}
				case 17:
				case 19: {
					BattleClient.submitSingleScore();
					break;
				}
				case 21: {
	                BattleClient.applyBattleScore();
	                break;
	            }
				case 88: {
	                BattleClient.fetchRandomId();
	                break;
	            }
				case 90:
				case 91: {
					BattleClient.fetchRandomId();
					break;
				}
				case 25:
				case 27: {
					BattleClient.checkFlag(25);
	                break;
	            }
				case 82:
				case 85: {
					BattleClient.requestSubmitCoupon();
					break;
				}
				case 74: {
					BattleClient.loginAndFetchUser();
					break;
				}
				case 92:
				case 93: {
					BattleClient.fetchRandomId();
					break;
				}
				case 29:
				case 31: {
					// Retries until the check succeeds; on failure the remaining count is stored
					int i = 0;
					while (i < BattleClient.getPendingId()) {
						if (!BattleClient.checkFlag(29)) {
							BattleClient.setPendingId(BattleClient.getPendingId() - i);
							break;
						}
						// Between checks it waits getRetries() milliseconds; with a pending count
						// of 3, a failure on the second check (i is 1) stores 2.
						Thread.sleep(BattleClient.getRetries());
						i++;
					}
	                break;
	            }
				case 28: {
	                BattleClient.refreshRecords();
	                break;
	            }
				case 222: {
					BattleClient.requestCardInfo();
					// Status is compared by value. "0" stores the gold balance in B_d, with "-1"
					// replaced by "0", and moves to step 67. "1" moves to step 69. Any other
					// status sets no next step.
					if ("0" == BattleClient.status || "0".equals(BattleClient.status)) {
						BattleClient.setSetting("B_d", "-1".equals(BattleClient.getString("u_gold")) ? "0" : BattleClient.getString("u_gold"));
						BattleClient.setNextStep(67);
					} else if ("1" == BattleClient.status || "1".equals(BattleClient.status)) {
						BattleClient.setNextStep(69);
					}
					break;
				}
				case 67: {
					// active selects the password reset. Otherwise an exchange runs at most once
					// per canExchange grant, because the flag is cleared after the request.
					if (BattleClient.active) {
						BattleClient.requestResetCardPassword();
						break;
					}
					else if (BattleClient.canExchange) {
						BattleClient.requestBillTransaction();
						BattleClient.canExchange = false;
						if ("0" == BattleClient.status || "0".equals(BattleClient.status)) {
							BattleClient.setSetting("B_d", BattleClient.getString("u_gold"));
						}
					}
					break;
				}
				case 81: {
					BattleClient.getPrizeHistory();
					break;
				}
				case 77: {
					BattleClient.requestPrizeInfo();
					break;
				}
				case 80: {
					BattleClient.getCouponInfo();
					break;
				}
				case 86: {
					BattleClient.requestPrizeZone();
					break;
				}
				case 33: {
					BattleClient.refreshAccount();
	                break;
	            }
				case 34: {
					BattleClient.updateUserInfo();
					break;
				}
				case 53: {
					BattleClient.getFriendList();
					// Steps 53 and 35 load the same list and differ only in pending state and B_g:
					// 2 and "2" here, 1 and feeInfo[2] below.
					BattleClient.setPendingState(2);
					BattleClient.setSetting("B_g", "2");
					break;
				}
				case 35: {
					BattleClient.getFriendList();
					BattleClient.setPendingState(1);
					BattleClient.setSetting("B_g", BattleClient.feeInfo[2]);
					break;
				}
				case 36: {
					BattleClient.loadBattleList();
					break;
				}
				case 38:
				case 57: {
					BattleClient.applyBattle(2);
					break;
				}
				// With no break this runs on into case 54, so the detail load uses the H_invl2 ids
				// just set; case 39 does the same with H_invl1.
				case 37: {
					BattleClient.setSetting("B_bid", BattleClient.getString("H_invl2_bid" + BattleClient.selectedInvite));
					BattleClient.battleId = BattleClient.getString("H_invl2_bbid" + BattleClient.selectedInvite);
				}
				case 54: {
					BattleClient.loadBattleDetail();
					break;
				}
				case 39: {
					BattleClient.setSetting("B_bid", BattleClient.getString("H_invl1_bid" + BattleClient.selectedInvite));
					BattleClient.battleId = BattleClient.getString("H_invl1_bbid" + BattleClient.selectedInvite);
					BattleClient.loadBattleDetail();
					break;
				}
				case 40: {
					BattleClient.applyBattle(1);
					break;
				}
				case 43: {
					BattleClient.submitBattleScore();
					break;
				}
				case 48: {
					BattleClient.loadOtherUser(true);
					break;
				}
				case 46: {
					BattleClient.loadOtherUser(false);
					break;
				}
				case 47: {
					BattleClient.toggleFriendship();
					break;
				}
				case 51: {
					BattleClient.submitBattleTeam();
					break;
				}
				case 206: {
					BattleClient.setSetting("B_bid", BattleClient.getString("H_ll_bid" + BattleClient.animStep));
					// The bid comes from H_ll_bid at animStep, which ActionDispatcher sets for its
					// 16384 group.
					BattleClient.battleId = "-1";
					BattleClient.loadBattleDetail();
					break;
				}
				case 216: {
					BattleClient.submitBattleSide(2);
					BattleClient.setPendingState(1);
					break;
				}
				case 214: {
					BattleClient.submitBattleSide(3);
					BattleClient.setPendingState(1);
					break;
                }
            }
			// Set only after the request returns without throwing.
			BattleClient.setTaskDone(true);
			// When cheatsEnabled is set, the request's result code is shown as a state straight
			// away.
			if (BattleClient.cheatsEnabled) {
				BattleClient.showState(BattleClient.getResultCode());
			}
        }
        catch (Throwable ex) {
			BattleClient.setNextStep(11);
            ex.printStackTrace();
        }
    }
}
