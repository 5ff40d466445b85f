/*
 * Models a FreeCell pile that keeps its cards bottom to top in an ArrayList and answers which
 * cards may leave it and which may land on it. Both answers are built from runs in which each card
 * is one rank below the card under it and of the opposite colour. The length of a run is limited
 * by the count of empty piles from getAllFreeCell. The two transient scratch lists are cleared and
 * refilled on each call, so a returned list holds only until the next call, and init must run
 * first, also after deserialization, to create them. createAutoMoveCards uses the same run test to
 * plan an end-game sweep onto HOME.
 */
package ru.belnotra.thousandplus.android.game.freecell;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.game.solitaire.SolitaireSmart;

public class FreeCellSmart extends Smart {

	private static final String TAG = "FreeCellSmart";
	
	private static final long serialVersionUID = -375432355387790132L;
	
	/**
	 * Reused output buffer of the export and run queries; callers get this list itself, not a
	 * copy.
	 */
	protected transient ArrayList<Card> cardsAvailableForExp;
	
	/**
	 * Reused output buffer of getFromAnyAndBelow.
	 */
	protected transient ArrayList<Card> cardsAvailableForImp;
	
	private ArrayList<Card> myCards;
	
	public FreeCellSmart() {
		super();			
	}
	
	@Override
	public void init(int id, GameManager gameManager) {
		super.init(id, gameManager);
		cardsAvailableForExp = new ArrayList<Card>(20);
		cardsAvailableForImp = new ArrayList<Card>(14);
		if (getCards() == null) {
			setCards(new ArrayList<Card>());
		}
	}

	@Override
	public Collection<Card> getCards() {
		return myCards;
	}

	@Override
	public void setCards(Collection<Card> cards) {
		// Requires an ArrayList; any other Collection fails the cast.
		myCards = (ArrayList<Card>)cards;		
	}
	
	@Override
	public List<Card> getSubCards(Card card) {
		return getSubCards(card, getAllFreeCell());
	}
	
	/**
	 * Returns the cards from the given one up to the top, but only if each step goes one rank down
	 * (the ace is the lowest) with a colour change, and only if the run length minus one is at
	 * most allFreeCell. Example: card at index 3 of 6 needs allFreeCell of at least 2.
	 */
	public List<Card> getSubCards(Card card, int allFreeCell) {
		if (card == null || myCards.isEmpty()) {
			return null;
		}
		
		int ix = myCards.indexOf(card);
		if (ix < 0) {
			Log.e(TAG, "error getSubCards card no found " + card);
			return null;
		}
		int size = myCards.size();
		
		cardsAvailableForExp.clear();	
		// The top card alone may always be taken, whatever the free cell count.
		if (ix+1 == size) {
			cardsAvailableForExp.add(card);
			return cardsAvailableForExp;
		} 
		
		int len = myCards.size();
		int i = ix;
		while (i < len && i+1 < len) {
			Card currentCard = myCards.get(i);
			Card nextCard = myCards.get(i+1);
			int sumType = SolitaireSmart.getRank(currentCard) - SolitaireSmart.getRank(nextCard);
			boolean rightSuit = isNecessarySuit(currentCard, nextCard);
			if (rightSuit && (sumType == 1)) {
				i++;
			} else {
				break;
			}			
		}
		
		// i stops at the first break in the run, and taking from ix is allowed only if the run
		// reaches the top.
		if (i+1 >= len && (i-ix <= allFreeCell)) {
			cardsAvailableForExp.addAll(myCards.subList(ix, myCards.size()));			
			return cardsAvailableForExp; 
		}
		
		return null;
	}
	
	@Override
	public List<Card> getCardsAvailableForImp(Card src, Card trg) {
	    
	    FreeCellSmart srcSmart = (FreeCellSmart)getGameManager().getSmartsMap().get(src.getWhose());
		List<Card> list;
	    if (myCards.size() == 0) {
	        // getAllFreeCell counts this empty pile too, and once the pile receives cards it no
	        // longer serves as a spare, so one is taken off.
	        int freeCell = getAllFreeCell()-1;
	        list = srcSmart.getSubCards(src, freeCell);
	    } else {
	        list = getFromAnyAndBelow(srcSmart);
	    }
		return list;
	}
	
    /**
     * Takes the source's exportable run and returns it from the first card that fits this top
     * (opposite colour, one rank lower). Empty if none fits, null if the source exports nothing.
     */
    protected List<Card> getFromAnyAndBelow(Smart srcSmart) {
		cardsAvailableForImp.clear();
		 
		Card myLastCard = getLastCard();		
		List<Card> cardsSrc = (List<Card>)srcSmart.getCardsAvailableForExp();
		if (cardsSrc == null) {
		    return null;
		}
		
		boolean right = false;
		for (int i = 0; i < cardsSrc.size(); i++) {
			Card src = cardsSrc.get(i);
			if (!right) {
				// Once one card fits, every card above it in the run follows. Example: a run of 9,
				// 8, 7 in alternating colours moved onto a top 8 of the same colour as the run's 8
				// gives just the 7.
				boolean necessarySuit = isNecessarySuit(src, myLastCard);
				if (necessarySuit && (SolitaireSmart.getRank(myLastCard) - SolitaireSmart.getRank(src) == 1)) {
					right = true;
				} else {
					right = false;
				}
			}
			if (right) {
				cardsAvailableForImp.add(src);
			}
		}		
		return cardsAvailableForImp;
	}

	@Override
	public List<Card> getCardsAvailableForExp() {
		
		// An empty pile exports nothing, shown as null.
		if (myCards.size() == 0) {
			return null;
		}

		cardsAvailableForExp.clear();	
		cardsAvailableForExp.add(myCards.get(myCards.size()-1));
		
		int allFreeCell = getAllFreeCell();		
		// Allows at most allFreeCell cards under the top. Example: 6 cards and 2 free cells give
		// endIx 3, so indexes 4 and 3 may be added and the run is at most 3 cards.
		int endIx = Math.max(-1, myCards.size()-allFreeCell-1);
		
		for (int i = myCards.size()-1; i > endIx && i-1 >= 0; i--) {
		    Card currentCard = myCards.get(i);
			Card prevCard = myCards.get(i-1);
			
			int sumType = SolitaireSmart.getRank(prevCard) - SolitaireSmart.getRank(currentCard);
			boolean rightSuit = isNecessarySuit(currentCard, prevCard);
			if (rightSuit && (sumType == 1)) {
				// Inserting at the front keeps the list in bottom-to-top order.
				cardsAvailableForExp.add(0, prevCard);
			} else {
				break;
			}
		}				
		
		return cardsAvailableForExp;
	}
	
	// true when the two cards have suits of opposite colours
	protected boolean isNecessarySuit(Card src, Card trg) {
	    
	    int srcSign, trgSign;
	    
	    int srcSuit = src.getSuit();
	    // Suits 1 and 2 share one colour and every other suit has the other; the sign product is
	    // negative only when the colours differ.
	    if (srcSuit == 1 || srcSuit == 2) {
	        srcSign = -1;
	    } else {
	        srcSign = 1;
	    }
	    
	    int trgSuit = trg.getSuit();
        if (trgSuit == 1 || trgSuit == 2) {
            trgSign = -1;
        } else {
            trgSign = 1;
        }
        
        return srcSign*trgSign < 0 ? true : false;
	}
	
	/**
	 * Returns null unless every COLUMN pile is one ordered run; the limit of 52 disables the
	 * free-cell bound. It then moves top COLUMN and STORE cards onto HOME piles and returns them in
	 * move order. The copies change, the real piles stay as they are, and each moved card gets its
	 * target set.
	 */
	public static List<Card> createAutoMoveCards(GameManager gameManager) {
		
		Smart smart;
		for (Iterator iterator = gameManager.getSmartsMap().values().iterator(); iterator.hasNext();) {
			smart = (Smart)iterator.next();
			switch (smart.getName()) {
				case FreeCellGameManager.COLUMN: {
					// Empty columns pass the check.
					if (smart.getCardsSize() > 0) {
						Card firstCard = smart.getFirstCard();
						List<Card> subCurds = ((FreeCellSmart)smart).getSubCards(firstCard, 52);
						if (subCurds == null || subCurds.size() != smart.getCardsSize()) {							
							return null;
						}
					}
				} break;

				default:
				break;
			}
		}
		
		List<Card> result = new ArrayList<Card>();
		
		// Copies of the STORE and COLUMN piles, with the last element as the top card.
		ArrayList<ArrayList<Card>> smratCards = new ArrayList<ArrayList<Card>>();
		HashMap<Smart, ArrayList<Card>> targetWhoses = new HashMap<Smart, ArrayList<Card>>();
		
		for (Iterator iterator = gameManager.getSmartsMap().values().iterator(); iterator.hasNext();) {
			smart = (Smart)iterator.next();
			switch (smart.getName()) {
				
				case FreeCellGameManager.STORE: {
					if (smart.getCardsSize() > 0) {
						smratCards.add(new ArrayList<Card>(smart.getCards()));
					}
				} break;
	
				case FreeCellGameManager.COLUMN: {
					if (smart.getCardsSize() > 0) {
						smratCards.add(new ArrayList<Card>(smart.getCards()));
					}
				} break;
				
				case FreeCellGameManager.HOME: {
					ArrayList<Card> cards = new ArrayList<Card>(smart.getCards());
					targetWhoses.put(smart, cards);
				} break;

				default:
				break;
			}
		}
		
		// Passes repeat while any copied pile is left. A pile leaves the list on the pass that
		// finds it empty, and each pass moves at most one card from each pile.
		while (!smratCards.isEmpty()) {
			for (int i = 0; i < smratCards.size(); i++) {
				ArrayList<Card> cards = smratCards.get(i);
				if (cards.size() > 0) {
					Card lastCard = cards.get(cards.size()-1);
					// HOME piles are tried in HashMap order, and the first that accepts the card
					// takes it.
					for (Iterator iterator = targetWhoses.keySet().iterator(); iterator.hasNext();) {
						Smart trgSmrt = (Smart)iterator.next();
						ArrayList<Card> packCard = targetWhoses.get(trgSmrt);
						if (packCard.size() == 0) {
							// An empty HOME takes only an ace (type 14).
							if (lastCard.getType() == 14) {
								cards.remove(lastCard);
								packCard.add(lastCard);
								lastCard.setTargetWhose(trgSmrt.getId());
								result.add(lastCard);
								break;
							}
						} else {
							Card lst = packCard.get(packCard.size()-1);
							// An ace on a HOME counts as type 1, so a 2 of its suit follows it.
							int trgType = lst.getType() == 14 ? 1 : lst.getType();
							boolean rightSuit = lst.getSuit() == lastCard.getSuit();
							if (rightSuit && (lastCard.getType() - trgType == 1)) {
								cards.remove(lastCard);
								packCard.add(lastCard);
								lastCard.setTargetWhose(trgSmrt.getId());
								result.add(lastCard);
								break;
							}
						}
					}
				} else {
					smratCards.remove(cards);
				}
			}
			
		}

		return result;
	}

	@Override
	public Card getLastCard() {
	    // An empty pile answers with its blank card, which the HOME and STORE piles compare
	    // against to recognise an empty source.
	    return myCards.isEmpty() ? getBlankCard() : myCards.get(myCards.size()-1);
	}
	
	/**
	 * Counts empty piles of every name except HOME and NEW_DECK, including this one.
	 */
	private int getAllFreeCell() {
		int freeCell = 0;
		for (Smart smart: getGameManager().getSmartsMap().values()) {
			if (smart.getName() == FreeCellGameManager.HOME || smart.getName() == FreeCellGameManager.NEW_DECK)
				continue;
			if (smart.getCardsSize() == 0) {
				freeCell++;
			}
		}
		return freeCell;
	}

}
