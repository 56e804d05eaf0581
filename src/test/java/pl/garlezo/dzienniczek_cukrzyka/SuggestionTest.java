/*
 * Runs the suggestion form end to end against a local Python server on port 8765, which appends
 * each accepted suggestion as one JSON line to a temp file. Each test gets a fresh server and
 * store, opens the form through MainActivity's menu, fills it in and sends it, then checks the
 * store and the dialog the activity shows.
 */
package pl.garlezo.dzienniczek_cukrzyka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import pl.garlezo.dzienniczek_cukrzyka.suggestion.ActivitySuggestion;

@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {

	private Process server;
	private File store;

	@Before
	public void startServer() throws Exception {
		store = File.createTempFile("suggestions", ".jsonl");
		// The script is given the port and the store's path; its output is discarded.
		server = new ProcessBuilder("python3", "stubs/suggestion_server.py", "8765", store.getPath())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Polls until the port accepts a connection, 100 ms apart; after 102 failed tries the last
		// error is rethrown.
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("127.0.0.1", 8765)) {
				return;
			} catch (Exception e) {
				if (i > 100)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@After
	public void stopServer() throws Exception {
		server.destroy();
		server.waitFor();
		store.delete();
	}

	// MainActivity's menu opens the suggestion screen; the fields are filled and send pressed.
	private ActivitySuggestion open(int type, String body, String email) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_suggestion);
		ActivitySuggestion act = Robolectric.buildActivity(ActivitySuggestion.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		act.spinner.setSelection(type);
		act.body.setText(body);
		act.email.setText(email);
		act.send.performClick();
		// Runs what sending left queued on the main looper, so the dialog or finish it leads to
		// has happened before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void suggestionReachesServerAndReplyIsShown() throws Exception {
		ActivitySuggestion empty = open(1, "", "a@b.pl");
		assertTrue(empty.isFinishing());
		// An empty body ends the activity without anything reaching the store.
		assertEquals(0, store.length());

		ActivitySuggestion act = open(1, "Dodajcie wykres HbA1c", "jan@example.com");
		List<String> lines = Files.readAllLines(store.toPath(), StandardCharsets.UTF_8);
		assertEquals(1, lines.size());
		JSONObject got = new JSONObject(lines.get(0));
		// Spinner position 1 is sent as type id 2.
		assertEquals(2, got.getInt("sugestion_type_id"));
		assertEquals("Dodajcie wykres HbA1c", got.getString("body"));
		assertEquals("jan@example.com", got.getString("email"));
		assertEquals("[CukrzycowaApka] wer.:1.0", got.getString("subject"));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The number in the message is 1, matching the first and only line in the store.
		assertEquals("Dziękujemy, sugestia zapisana pod numerem 1", text(dialog, R.dialog_message.title));
		assertEquals("", text(dialog, R.dialog_message.description));
		dialog.findViewById(R.dialog_message.ok).performClick();
		// Pressing OK in the dialog finishes the activity.
		assertTrue(act.isFinishing());
	}

	@Test
	public void rejectedOrUnsentSuggestionShowsWhy() throws Exception {
		open(0, "Błąd w historii", "zly-adres");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Sugestia odrzucona", text(dialog, R.dialog_message.title));
		// This email is rejected, so the store stays empty and the description gives the reason.
		assertEquals("email: pusty albo poprawny adres", text(dialog, R.dialog_message.description));
		assertEquals(0, store.length());

		// With the server stopped, the connection is refused and the dialog reports the error text
		// instead.
		server.destroy();
		server.waitFor();
		open(0, "Błąd w historii", "");
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("Nie udało się wysłać sugestii", text(dialog, R.dialog_message.title));
		assertTrue(text(dialog, R.dialog_message.description).contains("refused"));
	}
}
