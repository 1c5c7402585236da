#!/usr/bin/env bash
# Starts the MIDlet in MicroEmulator's window, with the gateway stand-in (stubs/java/gateway) behind it.
# Usage: bash stubs/start.sh [PORT]   (the stand-in's port on 127.0.0.1, 8765 by default)
set -eu
cd "$(dirname "$0")/.."
port=${1:-8765}
[[ -f target/sms-phonebook.jar && -f target/sms-phonebook-stubs.jar && -f target/microemulator.jar ]] \
  || mvn -B -q package -DskipTests
java -cp target/sms-phonebook-stubs.jar gateway.GatewayServer "$port" stubs &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 1
java -Dfile.encoding=ISO-8859-1 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
  -cp target/microemulator.jar:target/sms-phonebook-stubs.jar org.microemu.app.Main \
  --propertiesjad sms-phonebook.jad --appclasspath target/sms-phonebook.jar org.uzplat.jSMSnet
