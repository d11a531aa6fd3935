-- XMPP server for the app's push messages (util/XMPPUtil, util/NotificationService): Debian's prosody.
-- Start (returns at once, runs in the background): prosody --config stubs/prosody/prosody.cfg.lua -D
-- Plain c2s on 127.0.0.1:15222 (res/values/xmpp.xml), in-band registration, legacy non-SASL login
-- (Smack 3.2.1 with SASL off), messages to offline users are kept and delivered at the next presence.
-- State, pid and log under /tmp/smartkits-prosody.

run_as_root = true
pidfile = "/tmp/smartkits-prosody/prosody.pid"
data_path = "/tmp/smartkits-prosody/data"
certificates = "/tmp/smartkits-prosody"
log = { info = "/tmp/smartkits-prosody/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0
authentication = "internal_plain"
storage = "internal"

modules_enabled = {
	"roster";
	"legacyauth";
	"register";
	"offline";
	"disco";
	"ping";
	"posix";
}
modules_disabled = { "s2s"; "saslauth"; "tls" }

VirtualHost "127.0.0.1"
