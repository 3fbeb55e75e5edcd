#!/usr/bin/env python3
"""Stand-in for the servers the app talks to, which can't be reached from here, on one local port.

Fed by a JSON data file (default: sample.json beside this file):
  POST|GET /apis2/<title>_1.php       the title's episodes: [{"episode": ...}, ...]
  POST     /apis2/<title>.php         form field "episode" -> its entry, {"video": ..., "status": ...};
                                      unknown, or null in the data: 404
  POST     /fb/download.php           the Facebook link resolver: form field URLz, a watch URL
                                      ending in v=<id> -> a page with the <a id="sdlink"> and
                                      <a id="hdlink"> links that the data gives that id; unknown: 404
  GET      /youtube/get_video_info    ?video_id=<id> -> player_response with the id's title and
                                      itag -> URL formats; unknown: 404
  GET      /videos/<file>             the files in videos/ beside this file
A value starting with "/" is a path on this server and is answered as a full URL.

Usage: server.py [--port N] [--data FILE]; port 0 picks a free one. The first line printed is the
server's base URL.
"""
import argparse, html, json, os, urllib.parse
from http.server import HTTPServer, BaseHTTPRequestHandler

HERE = os.path.dirname(os.path.abspath(__file__))


class Handler(BaseHTTPRequestHandler):
    data = {}

    def full(self, value):
        return 'http://%s:%d%s' % (*self.server.server_address[:2], value) if value.startswith('/') else value

    def send(self, code, body, kind='application/json'):
        body = body.encode() if isinstance(body, str) else body
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self, form=None):
        url = urllib.parse.urlparse(self.path)
        query = {**urllib.parse.parse_qs(url.query), **(form or {})}
        field = lambda name: query.get(name, [''])[0]
        parts = url.path.strip('/').split('/')
        titles, answer = self.data['titles'], None
        if len(parts) == 2 and parts[0] == 'apis2' and parts[1].endswith('_1.php') and parts[1][:-6] in titles:
            answer = json.dumps([{'episode': name} for name in titles[parts[1][:-6]]])
        elif len(parts) == 2 and parts[0] == 'apis2' and parts[1][:-4] in titles:
            episode = titles[parts[1][:-4]].get(field('episode'))
            if episode is not None:
                answer = json.dumps({key: self.full(value) for key, value in episode.items()})
        elif url.path == '/fb/download.php':
            watch = urllib.parse.urlparse(field('URLz'))
            links = self.data['facebook'].get(urllib.parse.parse_qs(watch.query).get('v', [''])[0])
            if links is not None:
                return self.send(200, '<html><body>%s</body></html>' % ''.join(
                    '<a id="%slink" href="%s">%s</a>' % (q, html.escape(self.full(links[q])), q.upper())
                    for q in ('sd', 'hd') if q in links), 'text/html')
        elif url.path == '/youtube/get_video_info' and field('video_id') in self.data['youtube']:
            video = self.data['youtube'][field('video_id')]
            player = {'videoDetails': {'title': video['title']}, 'streamingData': {'formats': [
                {'itag': int(itag), 'url': self.full(link)} for itag, link in video['formats'].items()]}}
            answer = urllib.parse.urlencode({'player_response': json.dumps(player)})
        elif len(parts) == 2 and parts[0] == 'videos' and os.path.isfile(os.path.join(HERE, 'videos', parts[1])):
            with open(os.path.join(HERE, 'videos', parts[1]), 'rb') as f:
                return self.send(200, f.read(), 'video/mp4')
        if answer is None:
            return self.send(404, '{"error": "not found"}')
        self.send(200, answer)

    def do_POST(self):
        length = int(self.headers.get('Content-Length', 0))
        self.do_GET(urllib.parse.parse_qs(self.rfile.read(length).decode()))


if __name__ == '__main__':
    args = argparse.ArgumentParser()
    args.add_argument('--port', type=int, default=8080)
    args.add_argument('--data', default=os.path.join(HERE, 'sample.json'))
    options = args.parse_args()
    with open(options.data) as f:
        Handler.data = json.load(f)
    server = HTTPServer(('127.0.0.1', options.port), Handler)
    print('http://127.0.0.1:%d/' % server.server_address[1], flush=True)
    server.serve_forever()
