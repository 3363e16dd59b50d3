#!/usr/bin/env python3
"""Pins every resource under src/main/res to the id that the given R.java declares: writes
res/values/public.xml, and res/values/ids.xml with each id the layouts name (aapt reads public.xml
before it sees @+id). Run from the project root after adding or removing a resource."""
import os, re, sys
root = sys.argv[1] if len(sys.argv) > 1 else '.'
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/com/elnomex/guitartabs/R.java')).read()
ids = {}
for cls, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', rjava, re.S):
    for name, val in re.findall(r'int (\w+)=(0x[0-9a-f]+);', body):
        ids[(cls, name)] = val
want = set()
idnames = set()
for d in sorted(os.listdir(res)):
    p = os.path.join(res, d)
    typ = d.split('-')[0]
    for f in sorted(os.listdir(p)):
        fp = os.path.join(p, f)
        text = open(fp, errors='replace').read() if f.endswith('.xml') else ''
        idnames.update(re.findall(r'@\+id/(\w+)', text))
        if typ == 'values':
            if f in ('public.xml', 'ids.xml'):
                continue
            for tag, name in re.findall(r'<(string-array|integer-array|array|string|color|style|dimen|item)\b[^>]*?name="([\w.]+)"', text):
                t = {'string-array': 'array', 'integer-array': 'array', 'array': 'array'}.get(tag, tag)
                if tag == 'item':
                    m = re.search(r'<item\b[^>]*type="(\w+)"[^>]*name="%s"' % re.escape(name), text) or \
                        re.search(r'<item\b[^>]*name="%s"[^>]*type="(\w+)"' % re.escape(name), text)
                    if not m:
                        continue
                    t = m.group(1)
                want.add((t, name.replace('.', '_'), name))
        else:
            name = f.split('.')[0]
            want.add((typ, name, name))
for n in idnames:
    want.add(('id', n, n))
out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Generated: pins each resource to the id in R.java. -->', '<resources>']
missing = []
for t, key, name in sorted(want):
    v = ids.get((t, key))
    if v is None:
        missing.append('%s/%s' % (t, name))
        continue
    out.append('    <public type="%s" name="%s" id="%s"/>' % (t, name, v))
out.append('</resources>')
open(os.path.join(res, 'values/public.xml'), 'w').write('\n'.join(out) + '\n')
idx = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>'] + ['    <item type="id" name="%s"/>' % n for n in sorted(idnames)] + ['</resources>']
open(os.path.join(res, 'values/ids.xml'), 'w').write('\n'.join(idx) + '\n')
if missing:
    print('not in R.java:', ' '.join(missing))
