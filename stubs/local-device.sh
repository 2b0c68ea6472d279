#!/usr/bin/env bash
# Stand-in for a network device: this machine's own sshd (port 2222) and telnetd (port 2323),
# both on 127.0.0.1 only, with a local account that the commanders log in to.
# Run as root. Installs what is missing from Debian's packages; a second call leaves running
# servers alone.
set -e
DEVICE_USER=${DEVICE_USER:-commander}
DEVICE_PASSWORD=${DEVICE_PASSWORD:-commander}
DIR=${DEVICE_DIR:-/var/lib/commander-device}

if [ ! -x /usr/sbin/sshd ] || [ ! -x /usr/sbin/telnetd ] || ! command -v socat >/dev/null \
		|| ! command -v ping >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openssh-server inetutils-telnetd socat iputils-ping >/dev/null
fi

if ! id "$DEVICE_USER" >/dev/null 2>&1; then
	useradd -m -s /bin/bash "$DEVICE_USER"
fi
echo "$DEVICE_USER:$DEVICE_PASSWORD" | chpasswd

mkdir -p "$DIR" /run/sshd
[ -f "$DIR/host_rsa" ] || ssh-keygen -q -t rsa -b 3072 -N '' -f "$DIR/host_rsa"
cat > "$DIR/sshd_config" <<CONF
Port 2222
ListenAddress 127.0.0.1
HostKey $DIR/host_rsa
HostKeyAlgorithms +ssh-rsa
KexAlgorithms +diffie-hellman-group14-sha1
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM yes
PidFile $DIR/sshd.pid
CONF

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

listening 2222 || /usr/sbin/sshd -f "$DIR/sshd_config"
if ! listening 2323; then
	nohup socat TCP-LISTEN:2323,bind=127.0.0.1,reuseaddr,fork EXEC:"/usr/sbin/telnetd -h",nofork \
		>"$DIR/telnetd.log" 2>&1 &
fi
for i in $(seq 50); do
	listening 2222 && listening 2323 && exit 0
	sleep 0.2
done
echo "local device: servers did not start" >&2
exit 1
