/*
 * Holds the counters kept for one id: games played, wins, profit, loss, current score and time,
 * bonus, total score, last result, streak and a best-score record. The setters only store values,
 * so callers do the counting. addRecord keeps a single record, the highest positive score with the
 * time it was set. reset zeroes the counters and drops the record but keeps id and currentTime.
 */
package ru.belnotra.cardsdk.game;

import java.io.Serializable;
import java.util.Vector;

public class Statistic implements Serializable
{
  private static final long serialVersionUID = 2686799436476533488L;
  private int id;
  private int totalGame = 0;
  private int winning = 0;
  private int profit = 0;
  private int loss = 0;
  private int currentScore = 0;
  private int currentTime = 0;
  private int bonus = 0;
  private int totalScore = 0;
  private boolean lastResult;
  /**
   * The current run of equal results: wins above 0, losses below 0.
   */
  private int row = 0;
  private Vector<Record> records;

  public static class Record implements Serializable
  {
    private static final long serialVersionUID = 6040773214624290686L;
    private int score;
    /**
     * addRecord stores System.currentTimeMillis() here, the time the score was set.
     */
    private long data;

    public Record()
    {

    }

    public Record(int score, long data)
    {
      this.score = score;
      this.data = data;
    }

    public int getScore()
    {
      return score;
    }

    public long getData()
    {
      return data;
    }
  }

  public Statistic(int id)
  {
    this.id = id;
    // Capacity is 5, but addRecord never holds more than one record.
    records = new Vector<Record>(5);
  }

  public int getId()
  {
    return id;
  }

  public int getRecordSize()
  {
    return records.size();
  }

  public Record getRecordAt(int index)
  {
    return records.elementAt(index);
  }

  public void addRecord(int score)
  {
    // Scores of zero or less are never recorded.
    if (score > 0)
    {
      Record record = new Record(score, System.currentTimeMillis());
      if (records.size() == 0)
        records.add(record);
      else
      {
        Record oldRecord = records.firstElement();
        // Only a strictly higher score replaces the stored one: with 120 stored, 150 replaces it,
        // while another 120 keeps the older record and its time.
        if (oldRecord.getScore() < score)
        {
          records.set(0, record);
        }
      }
    }
  }

  public int getTotalGame()
  {
    return totalGame;
  }

  public void setTotalGame(int totalGame)
  {
    this.totalGame = totalGame;
  }

  public int getWinning()
  {
    return winning;
  }

  public void setWinning(int winning)
  {
    this.winning = winning;
  }

  public int getWinningPercentage()
  {
    // Integer percentage, truncated: 2 wins out of 3 games gives 66; with no games it returns 0
    // and skips the division by zero.
    return totalGame > 0 ? (winning * 100) / totalGame : 0;
  }

  public int getProfit()
  {
    return profit;
  }

  public void setProfit(int profit)
  {
    this.profit = profit;
  }

  public int getLoss()
  {
    return loss;
  }

  public void setLoss(int loss)
  {
    this.loss = loss;
  }

  public int getCuurentScore()
  {
    return currentScore;
  }

  public void setCurrentScore(int currentScore)
  {
    this.currentScore = currentScore;
  }

  public int getCurrentTime()
  {
    return currentTime;
  }

  public void setCurrentTime(int currentTime)
  {
    this.currentTime = currentTime;
  }

  public int getBonus()
  {
    return bonus;
  }

  public void setBonus(int bonus)
  {
    this.bonus = bonus;
  }

  public int getTotalScore()
  {
    return totalScore;
  }

  public void setTotalScore(int totalScore)
  {
    this.totalScore = totalScore;
  }

  public boolean isLastResult()
  {
    return lastResult;
  }

  public void setLastResult(boolean lastResult)
  {
    this.lastResult = lastResult;
  }

  public int getRow()
  {
    return row;
  }

  public void setRow(int row)
  {
    this.row = row;
  }

  public void reset()
  {
    totalGame = 0;
    winning = 0;
    profit = 0;
    loss = 0;
    bonus = 0;
    totalScore = 0;
    currentScore = 0;
    lastResult = false;
    row = 0;
    records.removeAllElements();
  }
}
