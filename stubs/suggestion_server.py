"""Stand-in for the suggestion server that the app's ActivitySuggestion posts to
(through suggestion.Core.sendPostJson). It is NOT the real server: it only checks
the fields the app sends, stores accepted suggestions and answers the way the app
expects ({"message": ..., "errors": ...}).

Start:
    python3 stubs/suggestion_server.py [port] [file]

    port  default 8765; binds 127.0.0.1 only
    file  accepted suggestions are appended to it, one JSON line each; default
          $SUGGESTION_SERVER_FILE, else suggestion_server.jsonl in the system temp dir

It prints one line when it listens and nothing per request; it stops on SIGTERM
(or Ctrl+C). Python 3 standard library only.

POST /sugestion with a JSON object:
    sugestion_type_id  integer 1..4 (R.array.suggestions: Błąd, Pomysł, Pytanie, Inne)
    subject            string
    body               non-empty string (not only spaces)
    email              "" or an address like name@host.domain
-> 200 {"message": "Dziękujemy, sugestia zapisana pod numerem N", "errors": ""}
   N counts the suggestions accepted since this server started (1, 2, ...).
-> 400 {"message": "Sugestia odrzucona", "errors": "<the wrong fields>"}
Any other method or path -> 404 JSON.
"""

import json
import os
import re
import signal
import sys
import tempfile
import threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

DEFAULT_PORT = 8765
TYPE_IDS = range(1, 5)  # as many kinds as R.array.suggestions lists
EMAIL_RE = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")
MAX_BODY = 1024 * 1024

lock = threading.Lock()
count = 0
store_path = None


def check(data):
    """Returns the list of problems with a posted suggestion (empty when it is fine)."""
    if not isinstance(data, dict):
        return ["treść żądania: wymagany obiekt JSON"]
    errors = []
    type_id = data.get("sugestion_type_id")
    if isinstance(type_id, bool) or not isinstance(type_id, int) or type_id not in TYPE_IDS:
        errors.append("sugestion_type_id: wymagana liczba całkowita 1..%d" % TYPE_IDS[-1])
    if not isinstance(data.get("subject"), str):
        errors.append("subject: wymagany tekst")
    body = data.get("body")
    if not isinstance(body, str) or not body.strip():
        errors.append("body: wymagana niepusta treść")
    email = data.get("email")
    if not isinstance(email, str) or (email != "" and not EMAIL_RE.match(email)):
        errors.append("email: pusty albo poprawny adres")
    return errors


def store(data):
    """Appends the suggestion to the store file and returns its number."""
    global count
    with lock:
        count += 1
        record = {"id": count, "received": datetime.now(timezone.utc).isoformat()}
        for key in ("sugestion_type_id", "subject", "body", "email"):
            record[key] = data[key]
        with open(store_path, "a", encoding="utf-8") as f:
            f.write(json.dumps(record, ensure_ascii=False) + "\n")
        return count


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, obj):
        payload = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(payload)

    def not_found(self):
        self.reply(404, {"message": "Nie znaleziono", "errors": "%s %s: nieznany adres" % (self.command, self.path)})

    def rejected(self, errors):
        self.reply(400, {"message": "Sugestia odrzucona", "errors": "; ".join(errors)})

    def do_POST(self):
        if urlsplit(self.path).path != "/sugestion":
            return self.not_found()
        try:
            length = int(self.headers.get("Content-Length", "0"))
        except ValueError:
            length = -1
        if length <= 0 or length > MAX_BODY:
            return self.rejected(["treść żądania: brak albo za duża (Content-Length)"])
        try:
            data = json.loads(self.rfile.read(length).decode("utf-8"))
        except (UnicodeDecodeError, ValueError):
            return self.rejected(["treść żądania: niepoprawny JSON"])
        errors = check(data)
        if errors:
            return self.rejected(errors)
        number = store(data)
        self.reply(200, {"message": "Dziękujemy, sugestia zapisana pod numerem %d" % number, "errors": ""})

    do_GET = do_PUT = do_DELETE = do_PATCH = do_HEAD = not_found

    def log_message(self, format, *args):
        pass  # nothing per request


def main(argv):
    global store_path
    port = int(argv[1]) if len(argv) > 1 else DEFAULT_PORT
    store_path = argv[2] if len(argv) > 2 else os.environ.get(
        "SUGGESTION_SERVER_FILE", os.path.join(tempfile.gettempdir(), "suggestion_server.jsonl"))

    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    signal.signal(signal.SIGTERM, lambda signum, frame: sys.exit(0))
    print("suggestion_server: http://127.0.0.1:%d/sugestion, zapis do %s" % (port, store_path), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main(sys.argv)
