/*
 * Shows the end-of-round dialog for the scoring game, listing each participant's round score and
 * total score. It reuses the game-over layout but hides its rate table. Instead, it inflates one
 * item per rate-service entry into a separate container and highlights the row of smartId. The
 * "you won" line appears only when smartId is the manually controlled participant. Buttons are
 * chosen by role as in the durak task, but a final call makes only a client's dialog cancellable.
 */
package ru.belnotra.thousandplus.android.controller;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.ui.AlertDialogCreator;
import ru.belnotra.cardsdk.client.ui.DisplayManager;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.RateService;
import ru.belnotra.thousandplus.android.R;

public class ShowGameOverUiTask
    implements Runnable {

    /**
     * Id of the participant whose row is highlighted; when it equals the manually controlled id,
     * the "you won" text is shown too.
     */
    private int smartId;
    private GameScreenController gameScreenController;


    public ShowGameOverUiTask(GameScreenController gameScreenController, int smartId) {
        this.smartId = smartId;
        this.gameScreenController = gameScreenController;
    }


    @Override
    public void run() {
        Controller controller;
        DisplayManager displayManager;
        Context context;
        Resources res;
        LayoutInflater mInflater;
        View view;
        TableLayout rate_rows;
        ViewGroup gameOverCont;
        TextView gameOverYuoWon;
        GameManager gameManager;
        RateService rateService;
        View playerItem;
        TextView nameText, titleScore, score, totalScore;
        int id, color;
        RateService.Rate rate;
        TextView titleTotalScore;
        Runnable newGameAction, exitAction;
        AlertDialogCreator creator;

        controller = gameScreenController.getController();
        displayManager = controller.getDisplayManager();
        context = (Context) gameScreenController.getGameScreen();
        res = context.getResources();
        mInflater = LayoutInflater.from(context);

        view = mInflater.inflate(R.layout.nine_game_over, null);

        rate_rows = (TableLayout) view.findViewById(R.id.rate_rows);
        // The table is hidden here because the rows go into gameOverCont instead.
        rate_rows.setVisibility(TableLayout.GONE);

        gameOverCont = (ViewGroup) view.findViewById(R.id.gameOverCont);

        gameOverYuoWon = (TextView) view.findViewById(R.id.gameOverYuoWon);

        gameManager = gameScreenController.getGameManager();

        rateService = gameManager.getRateService();
        // This is a direct id comparison, so the line is hidden whenever any other participant is
        // passed.
        gameOverYuoWon.setVisibility(((smartId == gameScreenController.getGameManager().
                getManualControlSmartId()) ? TextView.VISIBLE : TextView.GONE));
        // Ids are taken as consecutive from the first id for getSize() entries; with first id 1
        // and size 3, rows are built for ids 1, 2 and 3.
        id = rateService.getFirstSmartId();
        for (int i = 0; i < rateService.getSize(); i++) {
            playerItem = mInflater.inflate(R.layout.nine_game_over_item, null);

            nameText = (TextView) playerItem.findViewById(R.id.nameText);
            titleScore = (TextView) playerItem.findViewById(R.id.titleScore);
            score = (TextView) playerItem.findViewById(R.id.score);
            totalScore = (TextView) playerItem.findViewById(R.id.totalScore);
            if (smartId == id) {
                color = context.getResources().getColor(R.color.game_screen_pname);
                nameText.setTextColor(color);
                titleScore.setTextColor(color);
                score.setTextColor(color);
                // This label is looked up only when the row is highlighted, because only then does
                // it need recolouring.
                titleTotalScore = (TextView) playerItem.findViewById(R.id.titleTotalScore);
                titleTotalScore.setTextColor(color);
                totalScore.setTextColor(color);
            }
            nameText.setText(gameScreenController.getPlayerNameById(id));
            // A missing rate is replaced by a fresh Rate for the id, so every row is still filled,
            // using that constructor's default values.
            rate = rateService.getRate(id, null);
            if (rate == null)
                rate = new RateService.Rate(id);
            // Only a strictly positive score gets the profit label, so a score of 0 or less gets
            // the loss label; for example, 0 shows as a loss.
            titleScore.setText(((rate.score > 0) ? R.string.nine_game_over_profit : R.string.nine_game_over_loss));
            score.setText(String.valueOf(rate.score));
            totalScore.setText(String.valueOf(rate.totalScore));
            gameOverCont.addView(playerItem);

            ++id;
        }

        // Saves before restarting, so the finished game's state is stored before
        // startGame(START_TYPE_NEW) replaces it.
        newGameAction = new Runnable() {
            @Override
            public void run() {
                gameScreenController.saveGame();
                gameScreenController.getGameManager().startGame(GameManager.START_TYPE_NEW);
            }
        };

        creator = new AlertDialogCreator();
        creator.setView(view);
        // Buttons depend on the role: a server gets "new game" only, a client gets "OK", and a
        // local game gets "exit" and "new game".
        if (gameScreenController.isMPServer()) {
            creator.setPositiveButton(res.getText(R.string.dialog_new_game), newGameAction);
            creator.setCancelable(false);
        }
        else if (gameScreenController.isMPClient()) {
            // A null action makes "OK" only close the dialog.
            creator.setPositiveButton(res.getText(R.string.dialog_ok), null);
            creator.setCancelable(true);
        }
        else {
            exitAction = new Runnable() {
                @Override
                public void run() {
                    // The screen lock is released before the game screen is finished.
                    gameScreenController.lockGameScreen(false);
                    gameScreenController.getGameScreen().finish();
                }
            };
            creator.setNegativeButton(res.getText(R.string.dialog_exit), exitAction);
            creator.setPositiveButton(res.getText(R.string.dialog_new_game), newGameAction);
            creator.setCancelable(false);
        }
        // This runs after every branch: only a client's dialog, which has nothing to choose, can be
        // cancelled.
        creator.setCancelable(gameScreenController.isMPClient());

        displayManager.showDialog(gameScreenController.getGameScreen(), creator);
    }
}
