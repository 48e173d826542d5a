/*
 * Votes for a driver by phone number from the taxi tab: the app refuses empty and malformed
 * numbers, the server stores one vote per user and driver a day, and it refuses a repeat.
 */
package m.sevenheart.rentcar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import m.sevenheart.R;
import sevenheart.server.Store.Vote;

/** The vote for a driver, opened from the taxi tab. */
public class VoteTest extends RideTest {

    @Test
    public void voteCountsADriversPhoneAndRefusesBadInput() {
        login(PASSENGER, "123456");
        click(taxi(), R.id.linear_tp);
        Intent started = nextStarted();
        assertEquals(TPActivity.class.getName(), started.getComponent().getClassName());
        TPActivity vote = open(TPActivity.class, started);
        click(vote, R.id.btn_commit);
        assertEquals("请输入手机号", toast());
        // A ten-digit number fails the app's format check before anything is sent.
        type(vote, R.id.et_phone, "1380000000");
        click(vote, R.id.btn_commit);
        assertEquals("手机号格式错误", toast());

        type(vote, R.id.et_phone, DRIVER2);
        click(vote, R.id.btn_commit);
        waitFor(() -> "投票成功".equals(toast()));
        Vote v = server.votes().get(0);
        // The server stored the vote as user id 1 for driver id 3.
        assertEquals("1>3", v.userId + ">" + v.driverId);
        click(vote, R.id.btn_commit);
        waitFor(() -> "今天已经给该司机投过票了".equals(toast()));
        assertEquals(1, server.votes().size());
    }
}
