/*
 * Checks the drivers' ranking and its rules screen. Before the app logs in, the HTTP API sets up
 * the data: a passenger votes for the second driver, who then finishes one rated trip and accepts
 * another. The first driver then opens the ranking from the taxi tab, and row() joins each row's
 * five columns so that whole rows are compared in the server's order.
 */
package m.sevenheart.rentcar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import m.sevenheart.R;

/** The drivers' ranking, opened from the driver panel of the taxi tab. */
public class RankTest extends RideTest {

    static String row(View row) {
        return text(row, R.id.tv_rank_name) + "|" + text(row, R.id.tv_rank_carnum) + "|" + text(row, R.id.tv_rank_ordernum)
                + "|" + text(row, R.id.tv_rank_tpnum) + "|" + text(row, R.id.tv_rank_allnum);
    }

    @Test
    public void rankingListsDriversInTheServersOrderAndOpensItsRules() {
        String passenger = tokenOf(PASSENGER), driver = onDuty(DRIVER2);
        post("/api/rentcar/vote", "token", passenger, "tel", DRIVER2);
        String finished = callRide(passenger, "西湖", "0"); // 李师傅 finishes one trip and takes another
        post("/api/chauffeur/acceptorder", "token", driver, "order_sn", finished);
        post("/api/chauffeur/changeorderstatus", "token", driver, "order_sn", finished, "status", "1");
        post("/api/rentcar/comment", "token", passenger, "order_sn", finished, "grade", "5");
        post("/api/chauffeur/acceptorder", "token", driver, "order_sn", callRide(passenger, "灵隐寺", "0"));
        login(DRIVER, "123456");
        click(taxi(), R.id.btn_phb);
        Intent started = nextStarted();
        assertEquals(RankActivity.class.getName(), started.getComponent().getClassName());
        RankActivity rank = open(RankActivity.class, started);
        RecyclerView list = rank.findViewById(R.id.rv_ranklist);
        waitFor(() -> list.getChildCount() == 2);
        // 李师傅 has one finished order and one vote, totalling 2; 王师傅 has none of either.
        assertEquals("李师傅|浙A67890|1|1|2", row(list.getChildAt(0)));
        assertEquals("王师傅|浙A12345|0|0|0", row(list.getChildAt(1)));

        // The header's right text opens the rules screen titled 排行规则.
        click(rank, R.id.header_title_right_tv);
        started = nextStarted();
        assertEquals(RankRuleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("排行规则", text(open(RankRuleActivity.class, started), R.id.header_title));
    }
}
