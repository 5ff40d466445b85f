/*
 * Decides every move of a computer player in a three-player trick game with bidding, a widow,
 * trumps and king-queen marriages: how much to bid (widow, stake), which two cards to discard or
 * whether to return null for rosp (downCard), and which card to play (lead). Each decision first
 * calls helpers that count sure tricks, marriages and trump strength into shared int arrays
 * indexed by suit code 1 to 4, with slot 0 usually a total, and then reads those arrays. A helper
 * zeroes its target array before filling it, so a value holds only until the next helper call that
 * writes the same array. The dataSmart array carries a leading plan and chosen suits from one call
 * to the next. init must run before any other method, because it builds the arrays and fetches the
 * referee, agreement and scoresheet.
 */
package ru.belnotra.thousandplus.android.game.thousand;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Cards;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.util.MTRandom;
import ru.belnotra.cardsdk.util.Utilites;
import ru.belnotra.thousandplus.android.App;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.client.configuration.ThousandConfig;

/**
 * Only data is serialized; the game references and all scratch arrays are transient and are
 * rebuilt by init, so init has to run again after deserialization before any move method is used.
 */
public class PlayerSmart extends ThousandSmart {
	private static final long serialVersionUID = -562474738170926835L;

	private static final String TAG_LOG = "PlayerSmart";

	private static final int PLAYTYPE = 0;
	private static final int PLAYSUIT = 1;
	/**
	 * Plan codes stored in dataSmart[PLAYTYPE] by lead and read on its later calls. SUIT_MAR is
	 * also used as index 3 of dataSmart in downCard, where it holds a heavy-marriage suit rather
	 * than a plan code.
	 */
	private static final int ACE_MAR = 1;
	private static final int KING_MAR = 2;
	private static final int SUIT_MAR = 3;
	private static final int PLAY_MAR = 2;
	private static final int PLAY_HARDMAR = 3;
	private static final int SUPPOSE_MAR = 4;
	private static final int IN_OUT_MAR = 4;

	/**
	 * The only non-transient state; getData creates it on first use, so the accessors below never
	 * see null.
	 */
	private Data data;
	private transient Agreement agreement;
	private transient Scoresheet scoresheet;
	private transient Referee referee;
	private transient ThousandGameManager manager;
	private transient ThousandConfig config;
	private transient int bindHomeId, bindTrickId;
	/**
	 * Reset only in init, so the plan kept in slots 0 and 1 by lead and the suits kept in slots 2
	 * and 3 by downCard carry over from the discard into the play of the hand.
	 */
	public transient int[] dataSmart;

	/**
	 * Scratch arrays. volTTR[0] holds the count of sure trump tricks and volTTR[1] the trump suit;
	 * the others are per-suit scores with slot 0 as a total where a helper writes one.
	 */
	private transient int[] volTrick, volTrick2, isMar, isMar2, volTrickTramp,
			volTrickTramp2, volTTR, markMar, markMar2, markSuit, markTrick,
			mark, type;
	/**
	 * Fixed iteration order 1 to 4. Loops that pick a minimum with a strict '<' keep the lowest
	 * suit code on a tie.
	 */
	private transient int[] suitCodes;
	private transient HashMap<Integer, PlayerSmart> otherPlayrsId;

	@Override
	public void init(int id, GameManager manager) {
		super.init(id, manager);

		// A TreeSet ordered by createCardComparator gives getCards a fixed order, which decides
		// which card downCard's discard loop meets first; an existing TreeSet is kept as it is.
		if (!(getCards() instanceof TreeSet)) {
			setCards(new TreeSet<Card>(createCardComparator()));
		}

		// The manager must be a ThousandGameManager and its config a ThousandConfig, or these
		// casts throw ClassCastException.
		this.manager = (ThousandGameManager) manager;
		this.agreement = this.manager.getAgreement();
		this.referee = this.manager.getReferee();
		this.scoresheet = this.manager.getScoresheet();
		this.config = (ThousandConfig) manager.getGameConfig();

		// Size 5 lets suit codes 1 to 4 index directly and leaves slot 0 for totals.
		this.volTrick = new int[5];
		this.volTrick2 = new int[5];
		this.isMar = new int[5];
		this.isMar2 = new int[5];
		this.volTrickTramp = new int[5];
		this.volTrickTramp2 = new int[5];
		this.volTTR = new int[2];
		this.markMar = new int[5];
		this.markMar2 = new int[5];
		this.markSuit = new int[5];
		this.markTrick = new int[5];
		this.dataSmart = new int[] { 0, 0, 0, 0, 0 };
		// 0 - тип хода
		// 1 - желаемая масть
		// 2 - масть марьяжа, выбранная при сносе
		// 3 - масть тяжёлого марьяжа
		// 4 - масть, в которой нет ни короля, ни дамы
		this.mark = new int[5];
		this.type = new int[6];
		this.suitCodes = new int[] { 1, 2, 3, 4 };

		// Получим список соперников
		otherPlayrsId = new HashMap<Integer, PlayerSmart>(2);
		// Opponents are the other smarts named SMART_NAME_PLAYER. A map sized for two is enough for a
		// three-player table.
		for (Smart smart : getGameManager().getSmartsMap().values()) {
			if (smart.getName() == GameManager.SMART_NAME_PLAYER && smart.getId() != getId()) {
				otherPlayrsId.put(smart.getId(), (PlayerSmart) smart);
			}
		}
	}

	public int getBindHomeId() {
		return bindHomeId;
	}

	public Data getData() {
		if (data == null) {
			data = new Data();
		}

		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public void bindHomeId(int bindHomeId) {
		this.bindHomeId = bindHomeId;
	}

	public int getBindTrickId() {
		return bindTrickId;
	}

	public void bindTrickId(int bindTrickId) {
		this.bindTrickId = bindTrickId;
	}

	public int getHumanResponse() {
		return getData().humanResponse;
	}

	public void setHumanResponse(int humanResponse) {
		Log.v(TAG_LOG, "setHumanResponse " + humanResponse);
		getData().humanResponse = humanResponse;
	}

	public int getScore() {
		return getData().score;
	}

	@Override
	public void setScore(int score) {
		getData().score = score;
	}

	@Override
	public void addCard(Card card) {
		// The card is marked HANDCARD after the superclass adds it, so counts filtered by location
		// include it at once.
		super.addCard(card);

		card.setWhere(Card.HANDCARD);
	}

	@Override
	public List<Card> getSubCards(Card card) {
		// Reuses the shared cardsAvailableForExp list, which downCard also clears and fills, so a
		// caller holding the returned list sees it change on the next call.
		this.cardsAvailableForExp.clear();
		this.cardsAvailableForExp.add(card);

		return this.cardsAvailableForExp;
	}

	@Override
	public List<Card> getCardsAvailableForImp(Card src, Card traget) {
		return null;
	}

	/**
	 * Reports whether every card left in hand is a sure trick. It is only checked at the start of
	 * a trick (numCardDrawing 0) and gives false otherwise.
	 */
	public boolean checkMyAllTrick() {
		ThousandStatus status = referee.getStatus();
		boolean test = false;

		if (status.numCardDrawing == 0) {
			Cards pOfC = getPackOfCards();
			int thisId = getId();
			int volMyCard = getCardsSize();
			// With isTrick true the Where argument is ignored and only non-trump suits are
			// counted.
			getVolTrick(1, thisId, true, volTrick);

			if (App.i().DEBUG) {
				Log.d("Smart", "volMyCard=" + volMyCard + " volTrick[0]=" + volTrick[0]);
			}

			if (status.suitTrump == 0) {
				// No-trump game: every card must be a sure non-trump trick.
				if (volMyCard == volTrick[0]) {
					test = true;
				}
			} else {
				// все свои
				getVolTrickTrampRealize(thisId, volTTR);
				// Trumps not accounted for are six minus the ones in hand and those at location
				// 16. Example: two in hand and three at 16 leave 1; with volTTR[0] = 1 and
				// volTrick[0] + 1 reaching the hand size the result is true.
				int volCardTrampOut = 6 - pOfC.getVolCards(0, status.suitTrump, 1, thisId) -
						pOfC.getVolCards(0, status.suitTrump, 16, 0);

				if (App.i().DEBUG) {
					Log.d("Smart", "volCardTrampOut=" + volCardTrampOut + " volTTR[0]=" + volTTR[0]);
				}

				if (volTTR[0] >= volCardTrampOut && volTTR[0] + volTrick[0] >= volMyCard) {
					test = true;
				}
			}
		}

		return test;
	}

	/**
	 * Picks the card to play by position in the trick: leading when numCardDrawing is 0, second
	 * when 1, otherwise third. Each branch ends by falling back to the lowest-weight card in hand.
	 */
	public Card lead() {
		int thisId = getId();
		ThousandStatus status = referee.getStatus();
		Cards pOfC = getPackOfCards();
		int numCard = status.numCardDrawing;
		Card cardMy = null;

		// getVolTrick
		getVolTrick(1, thisId, true, volTrick);
		// getVolTrickTrampRealize
		getVolTrickTrampRealize(thisId, volTTR);
		Card crd;
		int i, vol;

		// getMarSuit
		getMarSuit(1, thisId, isMar);
		// getVolTrickTramp
		getVolTrickTramp(1, thisId, isMar, true);
		// marMar FILL
		Util.fillArr(markMar, 0);

		// Ranks marriage suits by aces in the suit, trump-trick estimate and the suit code as a
		// tie-break. Example: suit 3 with one ace and a volTrickTramp of 4 scores 1 + 4 + 3 = 8.
		for (i = 0; i < suitCodes.length; i++) {
			int suit = suitCodes[i];

			if (isMar[suit] > 0) {
				markMar[suit] += pOfC.getVolCards(14, suit, 1, thisId);
				markMar[suit] += volTrickTramp[suit];
				markMar[suit] += suit;
			}
		}

		// Ходим первыми во взятке
		if (numCard == 0) {
			// Первый ход
			if (status.numMove == 0) {
				// First lead of the hand without aces: prefer a king that guards a ten (a marriage
				// suit first), then a low card beside a ten.
				if (pOfC.getVolCards(14, 0, 1, thisId) == 0) {
					// Если нет тузов и есть 10
					if (pOfC.getVolCards(10, 0, 1, thisId) > 0) {
						// Ищем короля к десятке
						cardMy = null;
						for (i = 0; i < suitCodes.length; i++) {
							int suit = suitCodes[i];

							if (pOfC.getCard(10, suit, 1, thisId) != null &&
									pOfC.getCard(13, suit, 1, thisId) != null) {
								if (isMar[suit] != 0) {
									// При своей марьяжи
									cardMy = pOfC.getCard(13, suit,
											1, thisId);

									break;
								}
							}
						}

						// короля
						if (cardMy == null) {
							for (i = 0; i < suitCodes.length; i++) {
								// Second pass: the same king-beside-ten search without requiring a
								// marriage.
								int suit = suitCodes[i];

								if (pOfC.getCard(10, suit, 1, thisId) != null &&
										pOfC.getCard(13, suit, 1, thisId) != null) {

									cardMy = pOfC.getCard(13, suit,
											1, thisId);

									break;
								}
							}
						}

						// младшую к десятке
						if (cardMy == null) {
							for (i = 0; i < suitCodes.length; i++) {
								int suit = suitCodes[i];

								// The ten test runs first, so the minimum is only looked up in a
								// suit that holds the ten, and a card other than the ten is
								// chosen.
								if (pOfC.getCard(10, suit, 1, thisId) != null &&
										pOfC.getMinWeightCard(suit, 1, thisId).getType() != 10) {
									cardMy = pOfC.getMinWeightCard(suit, 1, thisId);

									break;
								}
							}
						}

						if (cardMy == null) {
							cardMy = pOfC.getMinWeightCard(0, 1, thisId);
						}
					} else {
						// Без тузов и десяток - минимальная
						cardMy = pOfC.getMinWeightCard(0, 1, thisId);
					}
				} else {
					// Есть туза на руках
					if (agreement.getBool(R.string.config_key_thousand_trumps3) &&
							pOfC.getVolCards(14, 0, 1, thisId) == 4 &&
							pOfC.getVolCards(10, 0, 1, thisId) > 0) {

						// Забрать всё
						cardMy = pOfC.getCard(10, 0, 1, thisId);

						if (cardMy != null) {
							dataSmart[PLAYTYPE] = ACE_MAR;
							dataSmart[PLAYSUIT] = cardMy.getSuit();
						}

					} else if (isMar[0] > 0) {
						// Свой марьяж
						dataSmart[PLAYTYPE] = KING_MAR;
						// Plan suit is the one with the most sure tricks. Its ace may be missing,
						// in which case cardMy stays null and the final fallback applies.
						dataSmart[PLAYSUIT] = Util.getSuitMax(volTrick);
						cardMy = pOfC.getCard(14, dataSmart[PLAYSUIT],
								1, thisId);

					} else {
						// Своя длина
						dataSmart[PLAYTYPE] = SUIT_MAR;
						dataSmart[PLAYSUIT] = Util.getSuitMax(volTrick);
						cardMy = pOfC.getCard(14, dataSmart[PLAYSUIT],
								1, thisId);
					}
				}
			} else {
				// Overrides any plan kept from earlier leads with IN_OUT_MAR when holding a
				// marriage in a game whose trump another player named.
				if (isMar[0] > 0 && status.suitTrump > 0 &&
						status.playerIdSetTramp != thisId) {
					// Если козырь назначил не я, то вести с марьяжа.
					if (pOfC.getVolCards(0, 0, 16, thisId) > 0) {
						dataSmart[PLAYTYPE] = IN_OUT_MAR;
					}
				}

				if (dataSmart[PLAYTYPE] == ACE_MAR) {
					// Вести в другой масти с туза.
					cardMy = pOfC.getCard(14, dataSmart[PLAYSUIT],
							1, thisId);

					dataSmart[PLAYTYPE] = 0;
				} else if (dataSmart[PLAYTYPE] == KING_MAR) {
					// Свой марьяж
					if (volTrick[0] != 0) {
						// Взятки ещё есть
						cardMy = getCardBeginPlay(dataSmart[PLAYSUIT]);

						if (cardMy == null) {
							dataSmart[PLAYSUIT] = Util.getSuitMax(volTrick);
							cardMy = getCardBeginPlay(dataSmart[PLAYSUIT]);
						}

						// A king led as the master card while the queen is still held drops the
						// plan, so the next lead is chosen afresh.
						if (cardMy != null && cardMy.getType() == 13) {

							if (pOfC.getCard(12, cardMy.getSuit(),
									1, thisId) != null) {

								dataSmart[PLAYTYPE] = 0;
							}
						}
					} else {
						// Взяток нет - идём с дамы
						if (dataSmart[2] > 0 && isMar[dataSmart[2]] > 0) {
							cardMy = pOfC.getCard(12, dataSmart[2],
									1, thisId);
						} else {
							cardMy = pOfC.getCard(12, Util.getSuitMax(markMar),
									1, thisId);
						}

						dataSmart[PLAYTYPE] = 0;
					}
				} else if (dataSmart[PLAYTYPE] == SUIT_MAR) {
					// Своя длина
					int suit = dataSmart[PLAYSUIT];

					// The planned suit has no sure tricks left: switch to the best suit. Suit 0
					// means none is left, so the plan ends and the top card of suit 0 is asked
					// for.
					if (suit == 0 || volTrick[suit] == 0) {
						suit = Util.getSuitMax(volTrick);
						dataSmart[PLAYSUIT] = suit;

						if (suit == 0) {
							dataSmart[PLAYTYPE] = 0;
						}
					}

					// Получим максимальную карту масти
					cardMy = pOfC.getMaxWeightCard(suit, 1, thisId);
				} else if (dataSmart[PLAYTYPE] == IN_OUT_MAR) {
					// Выбиваем козыри
					cardMy = getCardBeginPlay(status.suitTrump);

					if (cardMy == null) {
						cardMy = pOfC.getCard(12, Util.getSuitMax(markMar),
								1, thisId);
					}

					dataSmart[PLAYTYPE] = 0;
				} else if (isMar[0] != 0) {
					cardMy = getCardBeginPlay(status.suitTrump);

					if (cardMy == null) {
						// Six or more trumps counted at location 16 with sure tricks in hand: cash
						// the top card of the best trick suit.
						if (pOfC.getVolCards(0, status.suitTrump,
								16, 0) >= 6 && volTrick[0] > 0) {
							// Козыри вышли - идём со старшей в масти со взятками
							cardMy = pOfC.getMaxWeightCard(Util.getSuitMax(volTrick), 1
									, thisId);
						} else {
							// Иначе с дамы марьяжа
							cardMy = pOfC.getCard(12, Util.getSuitMax(markMar),
									1, thisId);
						}
					}
				} else {
					// No plan and no marriage: lead the master trump when holding sure trumps.
					// Hold it back when every suit still has a king or queen in play and all six
					// trumps are in hand or at location 16.
					if (volTTR[0] > 0 && status.suitTrump != 0) {
						cardMy = getCardBeginPlay(status.suitTrump);
						// Also rewrites dataSmart[4] as a side effect.
						boolean isAllPartMar = getAllPartMar();
						vol = pOfC.getVolCards(0, status.suitTrump,
								1, thisId);
						vol += pOfC.getVolCards(0, status.suitTrump,
								16, 0);

						if (cardMy != null) {
							if (isAllPartMar && vol == 6) {
								cardMy = null;
							}
						}
					}

					if (cardMy == null && volTrick[0] > 0) {
						// В свои
						cardMy = pOfC.getMaxWeightCard(Util.getSuitMax(volTrick), 1
								, thisId);
					} else if (cardMy == null) {
						// Исключим козыри
						int suit = 0;
						if (volTTR[0] > 0) {
							// Lowest card outside trumps. getSuitOutTramp returns 0 when no such
							// suit is found, so the lowest card of the whole hand is taken.
							suit = getSuitOutTramp(volTTR);
						}

						cardMy = pOfC.getMinWeightCard(suit, 1, thisId);
					}
				}
			}

			if (cardMy == null) {
				cardMy = pOfC.getMinWeightCard(0, 1, thisId);
			}
		} else if (numCard == 1) {
			// Второй ход
			crd = pOfC.getCard(0, 0, 2,
					status.playerIdBeginDrawing);

			if (crd != null) {
				// Ducking applies only in a trump game with no own marriage and no sure trumps,
				// when the trump setter also began the round, holds a score below the current
				// tender, it is not the first move, and the setter does not play next after this
				// player.
				boolean needTrick = true;
				PlayerSmart smartBeginRound = (PlayerSmart) manager.getSmartsMap().get(
						status.playerIdBeginRound
						);

				if (status.suitTrump != 0) {
					// Играем не бескозырку
					if (isMar[0] == 0) {
						// Своих марьяжей нет
						if (volTTR[0] == 0) {
							// Не можем сыграть козырь
							if (status.playerIdSetTramp == status.playerIdBeginRound) {
								if (smartBeginRound.getScore() < status.valueTender && status.numMove != 0) {
									if (Util.getNextPlayerId(thisId) != status.playerIdSetTramp) {
										needTrick = false;
									}
								}
							}
						}
					}
				}

				int mainSuit = crd.getSuit();
				boolean isMainSuit = false;

				// Есть ли масть хода
				if (pOfC.getCard(0, mainSuit, 1, thisId) != null) {
					isMainSuit = true;
				}

				// Parsed as (no trick in the led suit and no sure trumps) or no need to win: play
				// low.
				if (volTrick[mainSuit] == 0 && volTTR[0] == 0 || !needTrick) {
					// Слить
					cardMy = pOfC.getMinWeightCard(mainSuit, 1, thisId);

					if (cardMy != null) {
						// The queen is kept back when it forms a marriage with a ten also held;
						// the ten goes instead.
						if (cardMy.getType() == 12) {
							// Если Дама
							if (isMar[mainSuit] > 0 && pOfC.getCard(10, mainSuit,
									1, thisId) != null) {
								// Есть марьяж и десятка. Не сливаем Даму.
								cardMy = pOfC.getCard(10, mainSuit,
										1, thisId);
							}
						}
					} else {
						if (status.suitTrump != 0) {
							// Нечем крыть, сливаем минимальный козырь
							cardMy = pOfC.getMinWeightCard(status.suitTrump, 1, thisId);
						}
					}

					if (cardMy == null) {
						// Слитие бесполезных
						cardMy = getCardUseless(thisId);
					}
				} else if (isMainSuit && mainSuit != status.suitTrump) {
					// В масти с взяткой
					if (volTrick[mainSuit] == 1) {
						cardMy = pOfC.getMaxWeightCard(mainSuit, 1, thisId);
					} else if (volTrick[mainSuit] > 1) {
						// Cards of the suit seen so far: own cards, plus the led card, plus those
						// at location 16. Example: two held and one at 16 give 4, which counts as
						// short.
						vol = pOfC.getVolCards(0, mainSuit, 1, thisId) + 1;
						vol += pOfC.getVolCards(0, mainSuit, 16, 0);
						cardMy = pOfC.getMaxWeightCard(mainSuit, 1, thisId);

						if (cardMy.getType() != 14 || vol <= 4 && crd.getType() != 10 &&
								pOfC.getCard(10, mainSuit, 1, thisId) == null) {
							// Берём младшей картой, которая бьёт ход
							cardMy = getCardHi(mainSuit);

							if (cardMy == null) {
								cardMy = pOfC.getMinWeightCard(mainSuit,
										1, thisId);
							}
						}
					} else {
						// Reached only with sure trumps but no trick in this suit: follow low.
						cardMy = pOfC.getMinWeightCard(mainSuit, 1, thisId);
					}
				} else if (isMainSuit && mainSuit == status.suitTrump) {
					// Ход козырем
					cardMy = pOfC.getMaxWeightCard(mainSuit, 1, thisId);

					if (cardMy != null) {
						if (cardMy.getWeight() < crd.getWeight()) {
							cardMy = pOfC.getMinWeightCard(mainSuit, 1,
									thisId);
						}
					}
				} else if (status.suitTrump != 0
						&& pOfC.getVolCards(0, status.suitTrump, 1, thisId) > 0) {
					// Не в масти козыри
					cardMy = pOfC.getMinWeightCard(status.suitTrump, 1, thisId);
				} else {
					// Сброс
					cardMy = getCardUseless(thisId);
				}
			}

			if (cardMy == null) {
				cardMy = pOfC.getMinWeightCard(0, 1, thisId);
			}
		} else {
			// Третий ход
			Card cardM1 = pOfC.getCard(0, 0, 2,
					status.playerIdBeginDrawing);
			Card cardM2 = pOfC.getCard(0, 0, 2,
					Util.getNextPlayerId(status.playerIdBeginDrawing));

			if (cardM1 != null && cardM2 != null) {
				// Берём старший
				if (cardM1.getSuit() == cardM2.getSuit()) {
					if (cardM1.getWeight() < cardM2.getWeight()) {
						cardM1 = cardM2;
					}
				}

				// Holding the suit: win with the top card if it outranks the card to beat,
				// otherwise play the lowest.
				if (pOfC.getVolCards(0, cardM1.getSuit(), 1, thisId) > 0) {
					// Своя масть
					cardMy = pOfC.getMaxWeightCard(cardM1.getSuit(), 1, thisId);

					if (cardMy != null) {
						if (cardMy.getWeight() < cardM1.getWeight()) {
							// Нет шансов
							cardMy = pOfC.getMinWeightCard(cardM1.getSuit(), 1, thisId);
						}
					}
				} else {
					// The range test keeps trump codes outside 1 to 4 from being used as a suit.
					if (pOfC.getVolCards(0, status.suitTrump, 1, thisId) > 0 &&
							status.suitTrump > 0 && status.suitTrump <= 4) {
						// Козыри
						cardMy = pOfC.getMinWeightCard(status.suitTrump, 1, thisId);
					} else {
						// Сброс
						cardMy = getCardUseless(thisId);
					}
				}
			}

			if (cardMy == null) {
				cardMy = pOfC.getMinWeightCard(0, 1, thisId);
			}
		}

		return cardMy;
	}

	public boolean redealing(int key) {
		return true;
	}

	public boolean isBarrel() {
		return getData().barrel;
	}

	public void setBarrel(boolean barrel) {
		getData().barrel = barrel;
	}

	public int getValueTender() {
		return getData().valueTender;
	}

	public void setValueTender(int valueTender) {
		getData().valueTender = valueTender;
	}

	/**
	 * Bidding answer: 0 to pass, tenderValue + 5 to raise, or 120. Only a player whose word limit
	 * exceeds the tender bids at all.
	 */
	public int widow(int tenderValue) {
		int thisId = getId();
		int maxWord = getMaxWordLimitations();

		if (maxWord > tenderValue) {
			// Наша максимальная ставка до прикупа
			int myMaxStake = getMaxScoreAuction(false);

			boolean barrel;
			int numRound = referee.status.numRound;
			barrel = false;

			// Торгующийся соперник на бочке
			for (PlayerSmart smart : otherPlayrsId.values()) {
				boolean value = scoresheet.getBool(numRound - 1, smart.getId(),
						Scoresheet.BARREL, Scoresheet.MASK_ALIVE);

				if (smart.getValueTender() > 0 && value) {
					barrel = true;

					break;
				}
			}

			// Мы на бочке две раздачи подряд
			boolean myBarrel3 = true;

			// Checks rounds numRound - 1 and numRound - 2; myBarrel3 stays true only if both show
			// this player on the barrel.
			for (int round = numRound - 1, count = 2; count > 0; count--, round--) {
				boolean value = scoresheet.getBool(round, thisId,
						Scoresheet.BARREL, Scoresheet.MASK_ALIVE);

				if (!value) {
					myBarrel3 = false;

					break;
				}
			}

			boolean allPart = false;
			int partSuits = 0;
			Cards pOfC = getPackOfCards();
			int i;

			for (i = 0; i < suitCodes.length; i++) {
				int suit = suitCodes[i];

				// Counts suits holding exactly one king or exactly one queen; a full marriage
				// counts as well. allPart needs all four suits and at least one ace.
				if (pOfC.getVolCards(13, suit, 1, thisId) == 1 ||
						pOfC.getVolCards(12, suit, 1, thisId) == 1) {
					partSuits++;
				}
			}

			if (partSuits == 4 && pOfC.getVolCards(14, 0, 1, thisId) >= 1) {
				allPart = true;
			}

			// Оценка: больше нуля - торгуемся дальше
			int mark = 0;

			// Raise when the estimate beats the tender. Above difficulty 1, also raise within a
			// 45-point margin. Example: estimate 80 and tender 120 give 125 > 120.
			if (myMaxStake > tenderValue) {
				mark++;
			} else if (config.getDifficultyLevel() > 1) {
				if ((myMaxStake + 45) > tenderValue) {
					// Подумать о прибавке
					mark++;
				}
			}

			MTRandom random = new MTRandom();

			// A fresh MTRandom each call. When allPart holds and the draw gives 1, a single raise
			// vote is cancelled.
			if (allPart && (Utilites.rnd(random, 0, 1) == 1)) {
				mark--;
			}

			// Parsed as (!barrel && !myBarrel3) || myMaxStake >= 120 || tenderValue >= 120.
			// Example: estimate 110, tender 100, no barrels returns 105; an opponent on the barrel
			// with both values under 120 returns 120 outright.
			return (!barrel && !myBarrel3 || myMaxStake >= 120 || tenderValue >= 120)
					? (mark > 0 ? tenderValue + 5 : 0) : 120;
		}

		return 0;
	}

	/**
	 * Chooses two cards to discard into the shared cardsAvailableForExp list and marks them
	 * DOWNCARD, or returns null when rosp is chosen and the agreement conditions allow it.
	 */
	public List<Card> downCard() {
		this.cardsAvailableForExp.clear();

		ThousandStatus status = referee.getStatus();
		int numRound = status.numRound;
		int thisId = getId();
		boolean rosp, bol;

		// Rough counts (isTrick false) from hand cards, used for the discard decisions below.
		getVolTrick(1, thisId, false, volTrick); // Общие
												// взятки
		getMarSuit(1, thisId, isMar); // На руках
										// марьяжи.

		int i, shortfall;
		boolean isMarAce = false;
		Cards pOfC = getPackOfCards();

		// Тузовый марьяж
		if (agreement.getBool(R.string.config_key_thousand_trumps3) &&
				pOfC.getVolCards(14, 0, 1, thisId) == 4
				&& pOfC.getVolCards(10, 0, 1, thisId) > 0) {

			isMarAce = true;
		}

		boolean isMarHard = false;

		// Проверим, насколько тяжёлые марьяжи.
		Util.fillArr(volTrickTramp, 0); // getVolTrickTramp

		for (i = 0; i < suitCodes.length; i++) {
			int suit = suitCodes[i];

			if (isMar[suit] == 0) {
				continue;
			}

			if (pOfC.getCard(14, suit, 1, thisId) != null) {
				volTrickTramp[suit] += 2;
			}

			if (pOfC.getCard(10, suit, 1, thisId) != null) {
				volTrickTramp[suit] += 2;
			}

			if (pOfC.getCard(11, suit, 1, thisId) != null) {
				volTrickTramp[suit] += 1;
			}

			if (pOfC.getCard(9, suit, 1, thisId) != null) {
				volTrickTramp[suit] += 1;
			}

			if (volTrickTramp[suit] >= 4) {
				isMarHard = true;
				dataSmart[SUIT_MAR] = suit;
			}
		}

		boolean isAllMy = false;

		// Eight or more rough tricks counts as holding all tricks.
		if (volTrick[0] >= 8) {
			isAllMy = true;
		}

		// У соперника два болта
		boolean is2bolt = false;

		// With fines4, an opponent whose bolt column sums to exactly 2 triggers is2bolt. With
		// fines3, bolts in both of the last two rounds do.
		if (agreement.getBool(R.string.config_key_thousand_fines4) && (numRound - 2) >= 0) {
			int col;

			for (PlayerSmart smart : otherPlayrsId.values()) {
				col = scoresheet.calculateColumnSum(smart.getId(),
						Scoresheet.BOLT, Scoresheet.MASK_ALIVE);

				if (col == 2) {
					is2bolt = true;

					break;
				}
			}
		}

		if (!is2bolt) {
			if (agreement.getBool(R.string.config_key_thousand_fines3) && (numRound - 2) >= 0) {
				boolean b1, b2;

				for (PlayerSmart smart : otherPlayrsId.values()) {
					b1 = scoresheet.getBool(numRound - 1, smart.getId(),
							Scoresheet.BOLT, Scoresheet.MASK_ALIVE);
					b2 = scoresheet.getBool(numRound - 2, smart.getId(),
							Scoresheet.BOLT, Scoresheet.MASK_ALIVE);

					if (b1 && b2) {
						is2bolt = true;

						break;
					}
				}
			}
		}

		boolean isGameMar = true;
		// Своя минимальная ставка
		boolean isMin = false;
		// getMaxScoreAuction fills its own arrays (isMar2, markMar2 and the rest). The discard
		// below keeps to isMar, volTrickTramp and markMar.
		int maxScore = getMaxScoreAuction(false);

		if (maxScore < status.valueTender) {
			isMin = true;
		}

		// Все взятки наши
		if (isAllMy) {
			// When all tricks are held, the marriage-keeping discard is dropped if the estimate is
			// below the tender, or if it lies between 120 and 130 exclusive while an opponent has
			// two bolts.
			if (isMin) {
				isGameMar = false;
			} else if (maxScore > 120 && maxScore < 130) {
				if (is2bolt) {
					isGameMar = false;
				}
			}
		}

		// isRosp.
		rosp = false;

		// rosp is weighed only with no rough tricks or an estimate below the tender. It is taken
		// when mark ends at 0 or more and painting4 has not capped it after three previous rosps.
		if (volTrick[0] == 0 || isMin) {
			boolean isRosp = true;
			boolean is555;
			int mark = 0;

			is555 = agreement.getBool(R.string.config_key_thousand_fines2);

			int rospCount = scoresheet.calculateColumnSum(thisId,
					Scoresheet.ROSP, Scoresheet.MASK_ALIVE);

			if (agreement.getBool(R.string.config_key_thousand_painting4)
					&& rospCount >= 3) {
				isRosp = false;
			}

			int myStake = status.valueTender;

			// With painting1 the stake used for the checks below is fixed at 120; otherwise it is
			// the current tender.
			if (agreement.getBool(R.string.config_key_thousand_painting1)) {
				myStake = 120;
			}

			for (PlayerSmart smart : otherPlayrsId.values()) {
				// Соперник на бочке
				bol = scoresheet.getBool(numRound - 1, smart.getId(),
						Scoresheet.BARREL, Scoresheet.MASK_ALIVE);

				if (bol) {
					mark += 2;

					break;
				}
			}

			if (is555) {
				for (PlayerSmart smart : otherPlayrsId.values()) {
					int s = scoresheet.getValue(numRound - 1, smart.getId(),
							Scoresheet.SCORE);

					if ((myStake / 2) + s == 555) {
						mark += 1;

						break;
					}
				}
			}

			if (isBarrel()) {
				mark += 1;
			}

			for (PlayerSmart smart : otherPlayrsId.values()) {
				int s = scoresheet.getValue(numRound - 1, smart.getId(),
						Scoresheet.SCORE);

				// Half the stake pushing an opponent to 880 or more counts against rosp. Example:
				// stake 120 and opponent score 820 give 60 + 820 = 880, so mark drops by 2.
				if (((myStake / 2) + s) >= 880) {
					mark -= 2;

					break;
				}
			}

			if (is555) {
				int myScore;
				myScore = scoresheet.getValue(numRound - 1, thisId, Scoresheet.SCORE);

				if (myScore - status.valueTender == 555) {
					mark -= 2;
				}
			}

			if (volTrick[0] > 0 && isMar[0] > 0) {
				shortfall = status.valueTender - maxScore;

				// A shortfall of 1 to 19 points with tricks and a marriage counts against rosp.
				if (shortfall > 0 && shortfall < 20) {
					mark -= 2;
				}
			}

			// More than four rough tricks counts against rosp and, without a marriage, also
			// switches the discard to the trick-based scheme.
			if (volTrick[0] > 4) {
				mark -= 2;

				if (isMar[0] == 0) {
					isGameMar = false;
				}
			}

			if (isRosp && mark >= 0) {
				rosp = true;
			}
		}

		boolean condition1 = false, condition2, condition3 = false;

		// condition1 fails only in a gold round when painting6 is off. condition3 requires
		// painting5 when a barrel was recorded in the previous round.
		condition1 = !(!agreement.getBool(R.string.config_key_thousand_painting6) && status.isGoldRound);
		condition2 = manager.getAgreementManager().isAssign(status.playerIdMove);
		condition3 = true;
		if (manager.getAgreementManager().isBarrel(status.numRound - 1)) {
			condition3 = agreement.getBool(R.string.config_key_thousand_painting5);
		}

		if (rosp && condition1 && condition2 && condition3) {
			return null;
		} else if (isGameMar) {
			Util.fillArr(markMar, 0);

			for (i = 0; i < suitCodes.length; i++) {
				int suit = suitCodes[i];

				if (isMar[suit] > 0) {
					markMar[suit] += pOfC.getVolCards(14, suit, 1, thisId);
					markMar[suit] += volTrickTramp[suit];
					// The suit code is doubled here as the tie-break. Example: suit 2 with one ace
					// and heavy score 4 gives 1 + 4 + 4 = 9.
					markMar[suit] += suit << 1;
				}
			}

			// Several marriages and none heavy: only the best one is kept, recorded in
			// dataSmart[2]. The others are zeroed so the marks below treat those suits as plain
			// and their kings and queens may be discarded.
			if (isMar[0] > 1 && !isMarHard) {
				// Оставляем один марьяж
				dataSmart[2] = Util.getSuitMax(markMar);

				for (i = 0; i < suitCodes.length; i++) {
					int suit = suitCodes[i];

					if (suit != dataSmart[2]) {
						isMar[suit] = 0;
						volTrickTramp[suit] = 0;
						markMar[suit] = 0;
					}
				}

				isMar[0] = 1;
			}

			boolean aceProof = false;
			boolean tenProof = false;

			// Сносим две карты.
			while (cardsAvailableForExp.size() < 2) {
				// Aces are protected with an ace marriage or when at most one ace remains in hand;
				// tens only with an ace marriage and at most one ten. Once set, these flags stay
				// set for the second card, and the counts already leave out a card moved to
				// DOWNCARD.
				if (isMarAce || pOfC.getVolCards(14, 0, 1, thisId) <= 1) {
					aceProof = true;
				}

				if (isMarAce && pOfC.getVolCards(10, 0, 1, thisId) <= 1) {
					tenProof = true;
				}

				// getMarksSuitDown
				Util.fillArr(markSuit, 0);

				// Discard scores; the lowest is discarded from. Score: twice the rough tricks,
				// plus the marriage suit code, the heavy score, and 1 for a lone king or queen,
				// minus 2 when a non-marriage suit holds cards beyond its tricks; an empty suit
				// scores 100. Example: three cards, one trick, no marriage gives 2 - 2 = 0.
				for (i = 0; i < suitCodes.length; i++) {
					int suit = suitCodes[i];

					if (pOfC.getVolCards(0, suit, 1, thisId) == 0) {
						markSuit[suit] = 100;
					} else {
						markSuit[suit] += (volTrick[suit] << 1);
						markSuit[suit] += isMar[suit];
						markSuit[suit] += volTrickTramp[suit];

						// Одинокий король или дама
						if ((pOfC.getVolCards(13, suit, 1, thisId) +
								pOfC.getVolCards(12, suit, 1, thisId)) == 1) {
							markSuit[suit]++;
						}

						// Лишние карты без взяток
						if (isMar[suit] == 0) {
							if (pOfC.getVolCards(0, suit, 1, thisId) - volTrick[suit] > 0) {
								markSuit[suit] -= 2;
							}
						}
					}
				}

				// countMarSuitDown
				boolean isCardDown = false;

				// Takes the lowest-scored suit, with ties going to the lowest code because ix
				// starts at 1. If no card of that suit passes the filter, the suit is set to 100
				// and the search repeats.
				while (!isCardDown) {
					// getNullSuiteDown
					int ix = 1;

					boolean IsTen;
					int minMark;

					minMark = markSuit[ix];

					for (i = 0; i < suitCodes.length; i++) {
						int suit = suitCodes[i];

						if (markSuit[suit] < minMark) {
							ix = suit;
							minMark = markSuit[suit];
						}
					}

					// Десятку не оставляем без прикрытия
					IsTen = false;

					// Exactly two cards, one a ten and the other a lone king or queen: that king
					// or queen guards the ten and is kept.
					if ((pOfC.getVolCards(13, ix, 1, thisId) +
							pOfC.getVolCards(12, ix, 1, thisId)) == 1) {

						if (pOfC.getVolCards(0, ix, 1, thisId) == 2) {
							if (pOfC.getVolCards(10, ix, 1, thisId) == 1) {
								IsTen = true;
							}
						}
					}
					for (Card card : getCards()) {
						// The first card in getCards order that passes is taken. Kings and queens
						// of the heavy-marriage suit and the kept-marriage suit are never
						// discarded.
						if (card.getSuit() == ix &&
								!cardsAvailableForExp.contains(card)
								&& (!aceProof || card.getType() != 14)
								&& ((dataSmart[SUIT_MAR] != card.getSuit()
								&& dataSmart[2] != card.getSuit()) ||
								(card.getType() != 13 && card.getType() != 12)) &&
								(!tenProof || card.getType() != 10) && (!IsTen || (card.getType() != 13 && card.getType() != 12))) {

							cardsAvailableForExp.add(card);
							// Cards chosen for discard are moved to DOWNCARD at once, so later
							// counts of HANDCARD no longer include them.
							card.setWhere(Card.DOWNCARD);
							isCardDown = true;

							break;
						}
					}

					// Если в масти снести нечего, исключаем её.
					if (!isCardDown) {
						markSuit[ix] = 100;
					}
				}

			}

			return cardsAvailableForExp;
		} else {
			// Zeroed once before the loop, so the second pass adds onto the first pass's scores.
			Util.fillArr(markTrick, 0);

			// Сносим две карты.
			while (cardsAvailableForExp.size() < 2) {
				for (i = 0; i < suitCodes.length; i++) {
					int suit = suitCodes[i];

					// Scores: +1 for four or more tricks, -1 for exactly three without a king, -3
					// per card beyond the tricks; an empty suit scores 100. Example: four cards
					// with one trick score -9.
					if (volTrick[suit] >= 4) {
						markTrick[suit] += 1;
					}

					if (volTrick[suit] == 3) {
						// Если 3 и нет короля
						if (pOfC.getVolCards(13, suit, 1, thisId) == 0) {
							markTrick[suit] -= 1;
						}
					}

					// Карты без взяток
					markTrick[suit] -= ((pOfC.getVolCards(0, suit, 1, thisId) - volTrick[suit]) * 3);

					if (pOfC.getVolCards(0, suit, 1, thisId) == 0) {
						markTrick[suit] = 100;
					}
				}

				// getNullSuiteDown
				int ix = 1;
				int minMark = markTrick[ix];

				for (i = 0; i < suitCodes.length; i++) {
					int suit = suitCodes[i];

					if (markTrick[suit] < minMark) {
						ix = suit;
						minMark = markTrick[suit];
					}
				}

				// The lowest card of the lowest-scored suit is discarded.
				Card card = pOfC.getMinWeightCard(ix, 1, thisId);
				card.setWhere(Card.DOWNCARD);
				cardsAvailableForExp.add(card);
			}

			return cardsAvailableForExp;
		}
	}

	/**
	 * Chooses the bid to declare, never below the current tender.
	 */
	public int stake() {
		Cards pOfC = getPackOfCards();
		ThousandStatus status = referee.getStatus();
		int numRound = referee.status.numRound;
		int thisId = getId();
		int lastScore = scoresheet.getValue(numRound - 1, thisId, Scoresheet.SCORE);
		boolean myBarrel = scoresheet.getBool(numRound - 1, thisId,
				Scoresheet.BARREL, Scoresheet.MASK_ALIVE);
		int toBarrel = 880 - lastScore;
		int toVin = 120;

		if (agreement.getBool(R.string.config_key_thousand_limits4)) {
			toVin = 125;
		}

		// Очки до штрафного рубежа
		int to555 = 1000;

		if (agreement.getBool(R.string.config_key_thousand_fines2)) {
			to555 = Math.abs(agreement.getInt(R.string.config_key_thousand_fines2_int)) - lastScore;
		}

		int stakeMax = getMaxWordLimitations();
		int stakeMin = status.valueTender;

		// Своя ставка
		int stakeNom = Math.max(stakeMin, getMaxScoreAuction(false));

		// Rounds down to a multiple of 5. Example: an estimate of 137 over a tender of 120 becomes
		// 135.
		stakeNom -= stakeNom % 5;

		// Без туза не поднимаем ставку
		if (!agreement.getBool(R.string.config_key_thousand_trumps1) && pOfC.getVolCards(14, 0,
				1, thisId) == 0) {
			stakeNom = stakeMin;
		}

		// Остальные правила
		if (myBarrel) {
			// On the barrel, stretch to toVin (120, or 125 with limits4) when it is at most 10
			// above and allowed. Example: 115 becomes 120 if stakeMax is at least 120.
			if (toVin > stakeNom && toVin - stakeNom <= 10 && stakeMax >= toVin) {
				stakeNom = toVin;
			} else if (stakeMin >= (toVin)) {
				stakeNom = stakeMin;
			} else if (stakeMin < (toVin) && stakeNom >= (toVin)) {
				stakeNom = toVin;
			}
		} else {
			// Не заказываем больше, чем нужно до бочки
			if (stakeNom > toBarrel) {
				if (stakeMin >= toBarrel) {
					stakeNom = stakeMin;
				} else {
					stakeNom = toBarrel;
				}
			} else if (stakeNom == to555) {
				// Обходим 555
				if (stakeNom > stakeMin) {
					stakeNom -= 5;
				} else if (stakeNom < stakeMax) {
					stakeNom += 5;
				}
			}
		}

		if (stakeNom < stakeMin) {
			stakeNom = stakeMin;
		}

		return stakeNom;
	}

	/**
	 * Returns 0 when fines1 applies and the previous score is below its threshold, 420 with
	 * trumps2, otherwise the hand-based limit.
	 */
	public int getMaxWordLimitations() {
		int numRound = referee.status.numRound;

		if (agreement.getBool(R.string.config_key_thousand_fines1)
				&& scoresheet.getValue(numRound - 1, getId(), Scoresheet.SCORE)
				< agreement.getInt(R.string.config_key_thousand_fines1_int)) {

			return 0;
		}

		if (agreement.getBool(R.string.config_key_thousand_trumps2)) {
			return 420;
		}

		return getMaxWord();
	}

	/**
	 * Starts at 120 and adds each suit's marriage weight when it holds exactly one queen and one
	 * king, plus the ace-marriage weight for four aces under trumps3.
	 */
	public int getMaxWord() {
		int value = 120;

		for (int i = 0; i < suitCodes.length; i++) {
			int suit = suitCodes[i];

			if (getCardSize(12, suit) == 1
					&& getCardSize(13, suit) == 1) {

				value += Util.getSuitWeight(suit);
			}
		}

		// Тузовый марьяж
		if (agreement.getBool(R.string.config_key_thousand_trumps3) && getCardSize(14, 0) == 4) {
			value += Util.getMarAceWeight();
		}

		return value;
	}

	/**
	 * Counts over every card in getCards whatever its location; 0 as type or suit matches all.
	 */
	public int getCardSize(int type, int suit) {
		int result = 0;

		for (Card card : getCards()) {
			if (type == 0 || card.getType() == type) {
				if (suit == 0 || card.getSuit() == suit) {
					result++;
				}
			}
		}

		return result;
	}

	/**
	 * Estimates the achievable score: trick weight plus marriage weight. As a side effect it fills
	 * volTrick2, isMar2, volTrickTramp2 and markMar2, which downCard reads afterwards. false reads
	 * HANDCARD, true reads HANDCARD and WIDOWCARD.
	 */
	private int getMaxScoreAuction(boolean isWidowOpen) {
		int handCard = Card.HANDCARD;
		int j;

		if (isWidowOpen) {
			handCard = Card.HANDCARD | Card.WIDOWCARD;
		}

		// Оцениваем шанс.
		Cards pOfC = getPackOfCards();

		int trickWeight = 0;
		int marWeight = 0;
		int allTrick = 0;
		int thisId = getId();

		// With the widow open and no ace, the estimate is 0 unless trumps1 is on.
		if (isWidowOpen && pOfC.getVolCards(14, 0, handCard, thisId) == 0) {
			if (!agreement.getBool(R.string.config_key_thousand_trumps1)) {
				return 0;
			}
		}

		getVolTrick(handCard, thisId, false, volTrick2);
		getMarSuit(handCard, thisId, isMar2);

		boolean isMarAce = false;

		if (agreement.getBool(R.string.config_key_thousand_trumps3) &&
				pOfC.getVolCards(14, 0, handCard, thisId) == 4 &&
				pOfC.getVolCards(10, 0, 0, thisId) > 0) {
			isMarAce = true;
		}

		boolean isMarHard = false;

		// Проверим, насколько тяжёлые марьяжи.
		Util.fillArr(volTrickTramp2, 0); // getVolTrickTramp

		for (j = 0; j < suitCodes.length; j++) {
			int suit = suitCodes[j];

			if (isMar2[suit] != 0) {
				if (pOfC.getCard(14, suit, handCard, thisId) != null) {
					volTrickTramp2[suit] += 2;
				}

				if (pOfC.getCard(10, suit, handCard, thisId) != null) {
					volTrickTramp2[suit] += 2;
				}

				if (pOfC.getCard(11, suit, handCard, thisId) != null) {
					volTrickTramp2[suit] += 1;
				}

				if (pOfC.getCard(9, suit, handCard, thisId) != null) {
					volTrickTramp2[suit] += 1;
				}

				if (volTrickTramp2[suit] >= 4) {
					isMarHard = true;
				}
			}

			// Slot 0 accumulates the total heavy score over all suits.
			volTrickTramp2[0] += volTrickTramp2[suit];
		}

		Util.fillArr(markMar2, 0);

		for (j = 0; j < suitCodes.length; j++) {
			int suit = suitCodes[j];

			if (isMar2[suit] > 0) {
				markMar2[suit] += pOfC.getVolCards(14, suit, handCard, thisId);
				markMar2[suit] += volTrickTramp2[suit];
				markMar2[suit] += suit * 2;
			}
		}

		// Several marriages and none heavy: only the best-scored one is counted, as in downCard.
		if (isMar2[0] > 1 && !isMarHard) {
			int suitMax = Util.getSuitMax(markMar2);

			// Оставляем один марьяж
			for (j = 0; j < suitCodes.length; j++) {
				int suit = suitCodes[j];

				if (suit != suitMax) {
					isMar2[suit] = 0;
					volTrickTramp2[suit] = 0;
					markMar2[suit] = 0;
				}
			}

			isMar2[0] = 1;
		}

		for (j = 0; j < suitCodes.length; j++) {
			int suit = suitCodes[j];

			if (isMar2[suit] > 0) {
				marWeight += Util.getSuitWeight(suit);
			}
		}

		if (isMarAce) {
			marWeight += Util.getMarAceWeight();
		}

		for (j = 0; j < suitCodes.length; j++) {
			int suit = suitCodes[j];

			// Per suit, the larger of rough tricks and heavy score. Example: 1 rough trick and
			// heavy score 4 count as 4.
			allTrick += Math.max(volTrick2[suit], volTrickTramp2[suit]);
		}

		trickWeight += Util.getTrickWeight(allTrick);

		return trickWeight + marWeight;
	}

	/**
	 * Writes the suit's own code for each suit with exactly one king and one queen, so a nonzero
	 * entry marks a marriage and slot 0 counts them. Example: marriages in suits 2 and 4 give {2,
	 * 0, 2, 0, 4}.
	 */
	private void getMarSuit(int Where, int Whose, int[] isMarArr) {
		// marSuit
		int i;
		Util.fillArr(isMarArr, 0);

		Cards pOfC = getPackOfCards();

		for (i = 0; i < suitCodes.length; i++) {
			int suit = suitCodes[i];

			if (pOfC.getVolCards(12, suit, Where, Whose) == 1
					&& pOfC.getVolCards(13, suit, Where, Whose) == 1) {
				isMarArr[suit] = suit;
				isMarArr[0]++;
			}
		}
	}

	/**
	 * With isTrick, counts sure tricks per non-trump suit from cards at HANDCARD and MOVECARD. Without
	 * it, gives a rough count from the cards at Where/Whose. Index 0 gets the sum.
	 */
	private void getVolTrick(int Where, int Whose, boolean isTrick, int[] volTrickArr) {
		// Число возможных взяток по мастям
		Card crd;
		int i;

		// volH
		Util.fillArr(volTrickArr, 0);

		Referee referee = ((ThousandGameManager) getGameManager()).getReferee();
		Cards pOfC = getPackOfCards();

		int suitTramp = referee.status.suitTrump;

		for (i = 0; i < suitCodes.length; i++) {
			int suit = suitCodes[i];

			if (isTrick) {
				// Козырную масть пропускаем
				if (suitTramp == suit) {
					continue;
				}

				int markMyCard;
				int markOutCard;
				int ixCard;
				int ixOut, ixMy;

				markMyCard = 0;
				markOutCard = 0;

				for (ixCard = 0; ixCard < pOfC.size(); ixCard++) {
					crd = pOfC.getCardAt(ixCard);

					if (crd.getSuit() == suit &&
							(crd.getWhere() == Card.HANDCARD
							|| crd.getWhere() == Card.MOVECARD)) {

						int markCard = 0;

						// One bit per rank, lower bits for stronger cards: ace 1, ten 2, king 4,
						// queen 8, jack 16, nine 32.
						switch (crd.getType()) {
							case 9:
								markCard |= 32;
								break;
							case 10:
								markCard |= 2;
								break;
							case 11:
								markCard |= 16;
								break;
							case 12:
								markCard |= 8;
								break;
							case 13:
								markCard |= 4;
								break;
							case 14:
								markCard |= 1;
								break;
						}

						if (crd.getWhose() == getId()) {
							markMyCard |= markCard;
						} else {
							markOutCard |= markCard;
						}
					}
				}

				ixOut = 64;

				// Walks the ranks from strongest. A rank held here but not outside is a trick, and
				// the outside's weakest remaining card is removed as if played under it; a rank
				// held only outside stops the count. Example: own ace and king against ten and
				// nine gives 1.
				for (ixMy = 1; ixMy < 64; ixMy <<= 1) {
					if ((markMyCard & ixMy) > (markOutCard & ixMy)) {
						volTrickArr[suit] += 1;

						if (ixOut != 0) {
							do {
								ixOut >>>= 1;
							} while (((markOutCard & ixOut) == 0) && ixOut != 0);

							markOutCard &= ~ixOut;
						}
					} else if ((markMyCard & ixMy) < (markOutCard & ixMy)) {
						break;
					}
				}

			} else {
				// Приблизительное число взяток
				int volCard = pOfC.getVolCards(0, suit, Where, Whose);
				crd = pOfC.getCard(14, suit, Where, Whose);

				// Rough count: a complete suit (six cards, or five with the ace) or an empty suit
				// counts every card; the ace alone counts 1; ace with ten counts every card.
				// Example: ace, ten and nine give 3; ace and king give 1.
				if ((volCard == 5 && crd != null) || volCard == 6 || volCard == 0) {
					volTrickArr[suit] = volCard;
				} else if (crd != null) {
					// Первая гарантирована
					volTrickArr[suit] += 1;

					if (pOfC.getCard(10, suit, Where, Whose) != null) {
						// Еще и десятка
						volTrickArr[suit] = volCard;
					}
				}
			}
		}

		volTrickArr[0] = (volTrickArr[1] + volTrickArr[2] + volTrickArr[3] + volTrickArr[4]);
	}

	/**
	 * Returns true when every suit has a king or queen in hand or at location 18. dataSmart[4]
	 * keeps the one suit lacking both only when exactly one such suit exists, and is 0 otherwise.
	 */
	private boolean getAllPartMar() {
		int volPart = 0;
		boolean ret = false;

		Cards pOfC = getPackOfCards();
		int thisId = getId();

		for (int i = 0; i < suitCodes.length; i++) {
			int suit = suitCodes[i];

			if (pOfC.getCard(13, suit, 1, thisId) == null
					&& pOfC.getCard(13, suit, 18, 0) == null
					&& pOfC.getCard(12, suit, 1, thisId) == null
					&& pOfC.getCard(12, suit, 18, 0) == null) {

				dataSmart[4] = suit;
			} else {
				volPart++;
			}
		}

		if (volPart == 4) {
			ret = true;
		}

		if (volPart != 3) {
			// Масть без короля и дамы запоминаем, только если она одна
			dataSmart[4] = 0;
		}

		return ret;
	}

	/**
	 * Walks trump ranks from ace down. allSuit marks ranks already accounted for, held here or at
	 * location 16. A held card counts as a sure trick only when every stronger rank is accounted
	 * for. Example: ace and king held with the ten at 16 give 2.
	 */
	private void getVolTrickTrampRealize(int Whose, int[] volTTRArr) {
		// Число верных взяток козырем (начиная с туза).
		int allSuit = 0;

		Util.fillArr(volTTRArr, 0);

		ThousandStatus status = referee.getStatus();
		Cards pOfC = getPackOfCards();

		if (status.suitTrump >= 1 && status.suitTrump <= 4) {
			volTTRArr[1] = status.suitTrump;

			if (pOfC.getCard(14, status.suitTrump, 1, Whose) != null) {
				allSuit |= 1;
				volTTRArr[0]++;
			} else if (pOfC.getCard(14, status.suitTrump, 16, 0) != null) {
				allSuit |= 1;
			}

			if (pOfC.getCard(10, status.suitTrump, 1, Whose) != null &&
					(allSuit & 1) == 1) {

				allSuit |= 2;
				volTTRArr[0]++;
			} else if (pOfC.getCard(10, status.suitTrump, 16, 0) != null) {
				allSuit |= 2;
			}

			// KING
			if (pOfC.getCard(13, status.suitTrump, 1, Whose) != null &&
					(allSuit & 3) == 3) {

				allSuit |= 4;
				volTTRArr[0]++;
			} else if (pOfC.getCard(13, status.suitTrump, 16, 0) != null) {
				allSuit |= 4;
			}
			// QUEEN
			if (pOfC.getCard(12, status.suitTrump, 1, Whose) != null &&
					(allSuit & 7) == 7) {

				allSuit |= 8;
				volTTRArr[0]++;
			} else if (pOfC.getCard(12, status.suitTrump, 16, 0) != null) {
				allSuit |= 8;
			}

			// JACK
			if (pOfC.getCard(11, status.suitTrump, 1, Whose) != null &&
					(allSuit & 15) == 15) {

				allSuit |= 16;
				volTTRArr[0]++;
			} else if (pOfC.getCard(11, status.suitTrump, 16, 0) != null) {
				allSuit |= 16;
			}

			// NINE
			if (pOfC.getCard(9, status.suitTrump, 1, Whose) != null &&
					(allSuit & 31) == 31)

				volTTRArr[0]++;
		}
	}

	/**
	 * Writes the volTrickTramp field; the isMar parameter hides the field of the same name. With
	 * isTrick, starts from the count held and subtracts 1 for an ace not held and not at 16, and 1
	 * for a ten likewise when at most four of the suit are known. Without isTrick it gives the
	 * heavy score.
	 */
	private void getVolTrickTramp(int Where, int Whose, int[] isMar, boolean isTrick) {
		Card crdMy;
		Card crdOut;

		Cards pOfC = getPackOfCards();
		int thisId = getId();

		Util.fillArr(volTrickTramp, 0);

		for (int i = 0; i < suitCodes.length; i++) {
			int suit = suitCodes[i];

			if (isMar[suit] != 0) {
				if (isTrick) {
					volTrickTramp[suit] = pOfC.getVolCards(0, suit, Where, Whose);
					int volAllTramp = pOfC.getVolCards(0, suit, 16, 0) + volTrickTramp[suit];

					if ((volTrickTramp[suit] == 5 && pOfC.getCard(14, suit,
							Where, Whose) != null)
							|| volTrickTramp[suit] == 6) {

						// До конца точно
					} else {
						// Если туз не у нас
						crdMy = pOfC.getCard(14, suit, 1, thisId);

						if (crdMy == null) {
							crdOut = pOfC.getCard(14, suit, 16, 0);

							if (crdOut == null) {
								// Туз ещё в игре
								volTrickTramp[suit] -= 1;
							}
						}

						// Есть десятка
						crdMy = pOfC.getCard(10, suit, 1, thisId);

						if (crdMy == null) {
							crdOut = pOfC.getCard(10, suit, 16, 0);

							// Десятка ещё в игре и козырей мало
							if (crdOut == null && volAllTramp <= 4) {
								volTrickTramp[suit] -= 1;
							}
						}
					}
				} else {
					crdMy = pOfC.getCard(14, suit, 1, thisId);

					if (crdMy != null) {
						// Есть туз
						volTrickTramp[suit] += 2;
					}

					crdMy = pOfC.getCard(10, suit, 1, thisId);

					if (crdMy != null) {
						// Есть десятка
						volTrickTramp[suit] += 2;
					}

					crdMy = pOfC.getCard(11, suit, 1, thisId);

					if (crdMy != null) {
						// Есть валет
						volTrickTramp[suit] += 1;
					}

					crdMy = pOfC.getCard(9, suit, 1, thisId);

					if (crdMy != null) {
						// Есть девятка
						volTrickTramp[suit] += 1;
					}
				}
			}
		}
	}

	/**
	 * Returns the held card of the strongest rank still out, but only when every stronger rank is
	 * at location 16; otherwise null. Example: with the ace at 16, a held ten is returned.
	 */
	private Card getCardBeginPlay(int suit) {
		Cards pOfC = getPackOfCards();
		int thisId = getId();
		Card crd;
		// Старшая своя карта масти, если все старшие уже вышли
		crd = pOfC.getCard(14, suit, 1, thisId);

		if (crd == null && pOfC.getCard(14, suit, 16, 0) != null) {
			crd = pOfC.getCard(10, suit, 1, thisId);

			if (crd == null && pOfC.getCard(10, suit, 16, 0) != null) {
				crd = pOfC.getCard(13, suit, 1, thisId);

				if (crd == null && pOfC.getCard(13, suit, 16, 0) != null) {
					crd = pOfC.getCard(12, suit, 1, thisId);

					if (crd == null && pOfC.getCard(12, suit, 16, 0) != null) {
						crd = pOfC.getCard(11, suit, 1, thisId);

						if (crd == null && pOfC.getCard(11, suit, 16, 0) != null) {
							crd = pOfC.getCard(9, suit, 1, thisId);
						}
					}
				}
			}
		}

		return crd;
	}

	/**
	 * Finds the suit of the lowest-weight held card outside the trump in volTTR[1]. Ties keep the
	 * earlier suit, and 0 is returned when nothing qualifies.
	 */
	private int getSuitOutTramp(int[] volTTR) {
		// Некозырная масть с самой младшей картой.
		int ret = 0;
		int i;

		int weight = 100;

		Cards pOfC = getPackOfCards();
		int thisId = getId();

		for (i = 0; i < suitCodes.length; i++) {
			int suit = suitCodes[i];

			if (suit != volTTR[1]) {
				Card crd = pOfC.getMinWeightCard(suit, 1, thisId);

				if (crd != null) {
					if (crd.getWeight() < weight) {
						weight = crd.getWeight();
						ret = crd.getSuit();
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Tries ranks in code order 9 to 14, so the ten comes right after the nine, and returns the
	 * first held card that outweighs the card at location 2. Returns null if there is no such card
	 * or none beats it.
	 */
	private Card getCardHi(int suit) {
		// Младшая своя карта, которая бьёт карту во взятке.
		Cards pOfC = getPackOfCards();
		Card crd = pOfC.getCard(0, suit, 2, 0);
		Card crdRet = null;

		int thisId = getId();

		if (crd != null) {
			int i;

			for (i = 9; i <= 14; i++) {
				crdRet = pOfC.getCard(i, suit, 1, thisId);

				if (crdRet != null) {
					if (crdRet.getWeight() > crd.getWeight()) {
						break;
					}
				}

				crdRet = null;
			}
		}

		return crdRet;
	}

	/**
	 * Scores each suit and returns the lowest card of the lowest-scored one. An empty suit scores
	 * 1000. A ten with one other card and no ace held or at 18 scores 100, or 300 in the
	 * dataSmart[4] suit. A lone ace with at most four cards at 18 scores 200. Ace with ten in the
	 * dataSmart[4] suit scores 300. The weight of the suit's lowest card is then added.
	 */
	private Card getCardUseless(int Whose) {
		Util.fillArr(mark, 0);
		mark[0] = 2000;
		Util.fillArr(type, 0);

		int i;
		int suitOut = 0;
		// Refreshes dataSmart[4], which the scores below read.
		getAllPartMar();

		Cards pOfC = getPackOfCards();

		for (i = 0; i < suitCodes.length; i++) {
			int suit = suitCodes[i];
			int volCard = pOfC.getVolCards(0, suit, 1, Whose);

			if (volCard == 0) {
				mark[suit] = 1000;
			} else {

				if (pOfC.getCard(10, suit, 1, Whose) != null) {
					// Если десятка
					if (volCard == 2) {
						// Десятка с одной картой
						if (pOfC.getCard(14, suit, 1, Whose) == null &&
								pOfC.getCard(14, suit, 18, 0) == null) {

							mark[suit] = 100;

							if (dataSmart[4] == suit) {
								mark[suit] = 300;
							}
						}
					}
				} else if (pOfC.getCard(14, suit, 1, Whose) != null &&
						volCard == 1) {
					// Одинокий туз
					if (pOfC.getVolCards(0, suit, 18, 0) <= 4) {
						mark[suit] = 200;
					}
				}

				if (dataSmart[4] == suit) {
					if (volCard == 2) {
						// Туз с десяткой
						if (pOfC.getCard(14, suit, 1, Whose) != null &&
								pOfC.getCard(10, suit, 1, Whose) != null) {

							mark[suit] = 300;
						}
					}
				}

				Card crd = pOfC.getMinWeightCard(suit, 1, Whose);
				mark[suit] += crd.getWeight();
				type[suit] = crd.getType();
			}
		}

		for (i = 0; i < suitCodes.length; i++) {
			int suit = suitCodes[i];

			if (mark[suit] < mark[0]) {
				suitOut = suit;
				mark[0] = mark[suit];
			}
		}

		return pOfC.getCard(type[suitOut], suitOut, 1, Whose);
	}

	/**
	 * Per-player values kept when the player is serialized; the other players read the score
	 * through getScore.
	 */
	public static class Data implements Serializable {
		private static final long serialVersionUID = 1453459871491531691L;

		public int valueTender;
		public int humanResponse;
		public boolean barrel;
		public int score;
	}
}
