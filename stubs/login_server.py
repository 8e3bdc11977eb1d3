#!/usr/bin/env python3
"""Stand-in for the app's login server, which is not available here.

Answers POST <base path>/account-authentication.php on 127.0.0.1 with the JSON the app reads:
api_status success (with a fresh tv_session_id and authentication_token), error for a wrong
tv_api_key, not_found for an unknown account_id. Accounts come from accounts.json beside this file.

    python3 stubs/login_server.py PORT [BASE_PATH]    (BASE_PATH defaults to /connect-tv)
"""
import json
import os
import secrets
import sys
import uuid
from http.server import BaseHTTPRequestHandler, HTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "accounts.json")) as f:
    ACCOUNTS = json.load(f)
LOGIN_PATH = (sys.argv[2] if len(sys.argv) > 2 else "/connect-tv") + "/account-authentication.php"


def answer(request):
    account_id = str(request.get("account_id", ""))
    if account_id not in ACCOUNTS:
        return {"api_status": "not_found", "api_message": "No account with this account ID."}
    if ACCOUNTS[account_id] != request.get("tv_api_key"):
        return {"api_status": "error", "api_message": "The API key does not match this account."}
    return {"api_status": "success", "tv_session_id": uuid.uuid4().hex,
            "authentication_token": secrets.token_hex(16)}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8", "replace")
        print(f"POST {self.path}\n  User-Agent: {self.headers.get('User-Agent')}\n  body: {body}", flush=True)
        if self.path != LOGIN_PATH:
            return self.reply(404, {"api_status": "error", "api_message": "Unknown path."})
        try:
            request = json.loads(body)
            if not isinstance(request, dict):
                raise ValueError("not a JSON object")
        except ValueError:
            return self.reply(400, {"api_status": "error", "api_message": "The request is not JSON."})
        self.reply(200, answer(request))

    def reply(self, status, payload):
        data = json.dumps(payload).encode()
        print(f"  answer {status}: {data.decode()}", flush=True)
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print(f"login stand-in on http://127.0.0.1:{sys.argv[1]}{LOGIN_PATH}", flush=True)
    server.serve_forever()
