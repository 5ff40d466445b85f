/*
 * A computer player. lead scores each suit by the cards this smart could lay next to the lowest
 * and highest place-code-2 cards, then picks one card or passes. The result is a bit set of PASS
 * and OK, and on OK the chosen card's id is kept for getCardResponse. Cards sit in a TreeSet
 * ordered by the suit-and-type comparator. The scratch arrays and lists are transient and built in
 * init, so init must run before lead or getSubCards.
 */
package ru.belnotra.thousandplus.android.game.nine;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Cards;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.App;
import ru.belnotra.thousandplus.client.configuration.NineConfig;

public class NineSmart extends Smart {

	public static final String TAG = NineSmart.class.getSimpleName();
	public static final int VERSION = 0;
	
	private static final long serialVersionUID = -593448417907618432L;
	
	public static final int PASS = 1;
	public static final int OK = 2;
	
	private int statusResponse;
	
	private int cardResponse;
	
	@Override
	public void init(int id, GameManager gameManager) {
		super.init(id,gameManager);
		
		// The comparator gives 0 only for equal suit and type, so such cards are kept once.
		setCards(new TreeSet<Card>(createCardComparator()));
			
		// Arrays indexed by suit 1..4. Only mD uses index 0, as the count of nines held; index 0
		// stays 0 in the other four, and lead's suit-0 case relies on this.
		MarkSuit = new int[5];
		MarkSuitRight = new int[5];
		mD = new int[5];
		whereMd = new int[5];
		whereMdRight = new int[5];
		
		cardsAvailableForExp = new ArrayList<>(1);
		cardsAvailableForImp = new ArrayList<>(14);
		
		suits = new int[]{1, 2, 3, 4};
		
	}

	
	/**
	 * Transient, so after deserialization this is null until setCards runs again.
	 */
	private transient Collection<Card> myCards;
	@Override
	public Collection<Card> getCards() {
		return myCards;
	}
	@Override
	public void setCards(Collection<Card> cards) {
		myCards = cards;
	}
	
	private int score;

	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	
	@Override
	public void addCard(Card card) {
		super.addCard(card);
		card.setWhere(Card.HANDCARD);
	}

	public List<Card> getResponseToClick(Card card) {
		return null;
	}
	
	public int getCardResponse() {
		return cardResponse;
	}
	
	/**
	 * Returns the shared list holding only this card; the next call clears it.
	 */
	@Override
	public List<Card> getSubCards(Card card) {
		cardsAvailableForExp.clear();
		cardsAvailableForExp.add(card);
		return cardsAvailableForExp;
	}

	@Override
	public List<Card> getCardsAvailableForImp(Card sourceCard, Card targetCard) {
		return null;
	}

	private transient int[] MarkSuit;
	private transient int[] MarkSuitRight;
	private transient int[] mD;
	private transient int[] whereMd;
	private transient int[] whereMdRight;
	protected transient ArrayList<Card> cardsAvailableForExp;
	protected transient ArrayList<Card> cardsAvailableForImp;
	
	private transient int[] suits;
	
	public int lead(NineGameManager gameManager) {
		final boolean DEBUG = App.i().DEBUG;
		
		statusResponse = 0;
		cardResponse = 0;
		boolean verify=false;
		final Cards pOfC = getPackOfCards();
		// Counts this smart's nines (type 9, any suit, place code 1). With none, each suit is
		// searched for a held card one above the highest or one below the lowest place-code-2
		// card, and the first hit is enough.
		int volLead = pOfC.getVolCards(9, 0, 1, getId());
	    if(volLead==0) {
	    	Card maxC=null;
	    	Card minC=null;
	    	Card myC;
	    	int suit;
	    	for(int i=0;i<suits.length;i++) {
	    		suit=suits[i];
	    		maxC=pOfC.getMax(suit, 2, 0);
	    		if(maxC!=null) {
	    			myC=pOfC.getCard(maxC.getType()+1, suit, 1, getId());
	    			if(maxC!=null&&myC!=null) {
	    				volLead++;
	    				break;
	    			}
	    			minC=pOfC.getMin(suit, 2, 0);
	    			if(minC!=null) {
	    				myC=pOfC.getCard(minC.getType()-1, suit, 1, getId());
	    				if(minC!=null&&myC!=null) {
	    					volLead++;
	    					break;
	    				}
	    			}
	    		}
	    	}
	    }
	    // Nothing can be laid, so the smart passes before any scoring.
	    if (volLead==0) {
	    	statusResponse|=PASS;
	    	if(DEBUG) {
	    		Log.d(TAG,"PASS 1");
	    	}
    		return statusResponse;
	    }
	    
	    // The arrays are reused between calls and must be zeroed first.
	    fillArr(MarkSuit, 0);
	    fillArr(MarkSuitRight, 0);
	    fillArr(mD, 0);
	    fillArr(whereMd, 0);
	    fillArr(whereMdRight, 0);
	    
	    Card myC;
	    // A held nine becomes the right-side candidate (whereMdRight 9) and leaves the left side
	    // unscored. Otherwise the candidates are the held cards one above the highest and one
	    // below the lowest place-code-2 card, each scored by weight and recorded by type.
	    for(int i = 1; i <= 4; i++) {
	    	myC = pOfC.getCard(9, i, 1, getId());
	    	if(myC!=null) {
	    		mD[i]=1;
	    		mD[0]++;
	    		MarkSuitRight[i]+=myC.getWeight();
	    		whereMdRight[i]=myC.getType();
	    	} else {
	    		myC=pOfC.getMax(i, 2, 0);
		    	if(myC!=null) {
		    		myC=pOfC.getCard(myC.getType()+1, i, 1, getId());
		    		if (myC!=null) {
				    	MarkSuitRight[i]+=myC.getWeight();  
				    	whereMdRight[i]=myC.getType();
		    		}
		    	}
		    	myC=pOfC.getMin(i, 2, 0);
		    	if(myC!=null) {
		    		myC=pOfC.getCard(myC.getType()-1, i, 1, getId());
		    		if (myC!=null) {
				    	MarkSuit[i]+=myC.getWeight();    
		    	    	whereMd[i]=myC.getType();
		    		}
		    	}
	    	}
		    if((mD[i]+MarkSuitRight[i]+MarkSuit[i])!=0) {
		    	Card myCmd;
		    	// Adds the weight of the lowest held card below the candidate, plus the first held
		    	// card found scanning upward. E.g. with candidate 7 and 4 and 6 held, 4 is added,
		    	// 5 is missing, then 6 is added.
		    	if(MarkSuit[i]>0) {
		    		myCmd=pOfC.getMin(i, 1, getId());
		    		if(myCmd!=null) {
				    	if(myCmd.getType()<whereMd[i]) {
				    		MarkSuit[i]+=myCmd.getWeight();
							for(int j=myCmd.getType()+1; j<whereMd[i];j++) {
								myCmd = pOfC.getCard(j, i, 1, getId());
								if(myCmd!=null) {
									MarkSuit[i]+=myCmd.getWeight();
									break;
								}
							}
				    	}
		    		}
		    	}
		    	// Mirror of the left side: the highest held card above the candidate, plus the
		    	// first held card scanning down.
		    	if(MarkSuitRight[i]>0) {
		    		myCmd=pOfC.getMax(i, 1, getId());
		    		if(myCmd!=null) {
				    	if(myCmd.getType()>whereMdRight[i]) {
				    		MarkSuitRight[i]+=myCmd.getWeight();
				    		for(int j=myCmd.getType()-1; j>whereMdRight[i];j--) {
								myCmd = pOfC.getCard(j, i, 1, getId());
								if(myCmd!=null) {
									MarkSuitRight[i]+=myCmd.getWeight();
									break;
								}
							}
				    	}
				    }
		    	}
		    } 
	    }
	    final NineConfig config = (NineConfig) getGameManager().getGameConfig();
	    // At difficulty 3 or more, verify turns on if some suit lacks a candidate on one side and
	    // a place-code-1 card with owner 0 lies below 9 (left) or above 9 (right).
	    if(config.getDifficultyLevel()>=3) {
	    	for(int i=1;i<=4;i++) {
	    		if(whereMd[i]==0) {
	    			myC=pOfC.getMin(i, 1, 0);
	    			if(myC!=null&&myC.getType()-9<0) {
		    			verify=true;
		    			break;
		    		}
	    		}
	    		if(whereMdRight[i]==0) {
	    			myC=pOfC.getMax(i, 1, 0);
	    			if(myC!=null&&myC.getType()-9>0) {
		    			verify=true;
		    			break;
		    		}
	    		}
	    	}
	    	// With verify on, a side gains 100 when this smart also holds the card just past the
	    	// candidate, or the type-6 (left) or type-14 (right) card, which weighs it heavily in
	    	// getSuitSumMax.
	    	if(verify) {
	    		for(int i=1;i<=4;i++) {
	    			if (whereMd[i]>0) {
	    				if ((pOfC.getCard(whereMd[i]-1, i, 1, getId()) != null)
	    					||(pOfC.getCard(6, i, 1, getId()) != null)) {
	    					MarkSuit[i]+=100;
	    				}
	    			}
	    			if (whereMdRight[i]>0) {
		    			if ((pOfC.getCard(whereMdRight[i]+1, i, 1, getId())!=null)
		    				||(pOfC.getCard(14, i, 1, getId())!=null)) {
		    				MarkSuitRight[i]+=100;
		    			}
		    		}
		    	}
		    }
	    }
	    
	    Card response = null;
		// The first move of the first round must be the nine of suit 3, the same rule HomeSmart
		// enforces on an empty pile.
		if(gameManager.getNumRound()==0 && gameManager.getNumMove()==0) {
			response= pOfC.getCard(9, 3, 1, getId());
		} else {
			int suit;
			
		    // With no place-code-2 cards at all, only a nine can open, chosen from the
		    // best-scoring suit whose nine is held.
		    if(pOfC.getVolCards(0, 0, 2, 0)==0) {
		    	if (mD[0]>0 && getSuitSumMax(MarkSuit, MarkSuitRight, true)>0) { // если есть девятки 
			 		suit=getSuitSumMax(MarkSuit, MarkSuitRight, true);
			 		response=pOfC.getCard(9, suit, 1, getId());
			    }
		    } else {
		    	// If suit is 0, index 0 of both arrays is still 0, so neither branch fires and the
		    	// smart passes.
		    	suit=getSuitSumMax(MarkSuit, MarkSuitRight, false);
		    		
		    	if (suit>0 && (MarkSuit[suit]+MarkSuitRight[suit])==1) {
		    		response=pOfC.getCard(9, suit, 1, getId());
		    	} else if ((MarkSuit[suit]+MarkSuitRight[suit])>1) { 
		    		// Ties favor the left side. A missing candidate falls back to the suit's nine,
		    		// and a null there ends in PASS.
		    		if (MarkSuit[suit]>=MarkSuitRight[suit]) {
		    			if(whereMd[suit]>0) {
		    				response=pOfC.getCard(whereMd[suit], suit, 1, getId()); 	
		    			}
		 			} else {
		 				if(whereMdRight[suit]>0) { 
		 					response=pOfC.getCard(whereMdRight[suit], suit, 1, getId());
		    			}
		 			}
		    		if(response==null) {
						response=pOfC.getCard(9, suit, 1, getId());
					}
		    	}
		    }
		}
	
		if(response!=null) {
			// A smart with id other than 1 marks the chosen card as moved and owned by itself; for
			// id 1 the card is left as it is.
			if(getId()!=1) {
				response.setWhere(Card.MOVECARD);
				response.setWhose(getId());
			}
			statusResponse|=OK;
			cardResponse=response.getId();
		} else {
			if(DEBUG) {
		    	Log.d(TAG,"PASS 1");
			}
			statusResponse|=PASS;
		}
		return statusResponse;
	}
	
	@Override
	protected Comparator<Card> createCardComparator() {
		// Sorts by mapped suit times 100 plus type, so suit outranks type, and suits 2 and 3 swap.
		// E.g. suit 3 type 14 gives 214, ahead of suit 2 type 6 at 306. Suits outside 1..4 map to
		// 0 and sort first.
		return new Comparator<Card>() {
			@Override
			public int compare(Card c1, Card c2) {				
				int c1s = getConverSuit(c1.getSuit());
				int c1t = c1.getType();
				int s1 = c1s * 100 + c1t;
				
				int c2s = getConverSuit(c2.getSuit());
				int c2t = c2.getType();
				int s2 = c2s * 100 + c2t;
				
				return s1<s2?-1:(s1>s2?1:0);
			}
			
			public int getConverSuit(int s) {
				switch (s) {
				case 1:
					return 1;
				case 2:
					return 3;
				case 3:
					return 2;
				case 4:
					return 4;
				}
				
				return 0;
			}
			
		};
	}
	
	/**
	 * Returns the suit 1..4 with the largest sum above 0, keeping the lower suit on ties, or 0 if
	 * no sum is above 0. checkMd skips suits whose nine isn't held.
	 */
	private int getSuitSumMax(int[] markSuit, int[] markSuitRight, boolean checkMd) {
		int max = 0;
		int s = 0;
		for(int i=1;i<=4;i++) {
        	if(checkMd&&mD[i]==0) {
        		continue;
        	}
        	if((markSuit[i]+markSuitRight[i])>max) {
        		max=markSuit[i]+markSuitRight[i];
        		s=i;
        	}
        }
		return s;
	}
	
	private void fillArr(int[] arr, int v) {
		for(int i=arr.length-1;i>=0;i--) {
			arr[i]=v;
		}
	}
	
}
