#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the hand-written R.java.

public.xml pins each resource that src/main/res defines to its id in R.java, so that
aapt gives it that id; ids.xml declares the view ids that code or resources name.
Run it after adding or removing a resource."""
import glob, os, re

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
R_JAVA = os.path.join(ROOT, 'src/main/java/com/vallevia/realcast/R.java')
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'bool': 'bool', 'style': 'style',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'drawable': 'drawable',
              'attr': 'attr', 'integer': 'integer'}

ids, kind = {}, None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = int(m.group(2))

defined = set()
for path in glob.glob(os.path.join(RES, '*/*')):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.basename(path)
    if folder != 'values':
        defined.add((folder, name.split('.')[0]))
        continue
    if name in ('public.xml', 'ids.xml'):
        continue
    text = open(path, encoding='utf-8').read()
    for tag, attrs in re.findall(r'<([\w-]+)((?:\s+[\w:]+="[^"]*")*)\s*/?>', text):
        m = re.search(r'\bname="([^"]+)"', attrs)
        if not m:
            continue
        t = re.search(r'\btype="([^"]+)"', attrs)
        if tag == 'item' and t:
            defined.add((t.group(1), m.group(1)))
        elif tag in VALUE_TAGS and not m.group(1).startswith('android:'):
            defined.add((VALUE_TAGS[tag], m.group(1).replace('.', '_')))

used_ids = set()
for path in glob.glob(os.path.join(ROOT, 'src/main/java/**/*.java'), recursive=True) + \
        glob.glob(os.path.join(ROOT, 'stubs/java/**/*.java'), recursive=True):
    if not path.endswith('/R.java'):
        used_ids.update(re.findall(r'\bR\.id\.(\w+)', open(path, encoding='utf-8').read()))
for path in glob.glob(os.path.join(RES, '*/*.xml')):
    used_ids.update(re.findall(r'@\+?id/(\w+)', open(path, encoding='utf-8').read()))
used_ids = sorted(i for i in used_ids if ('id', i) in ids)
defined.update(('id', i) for i in used_ids)

with open(os.path.join(RES, 'values/ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py: the view ids in use. -->\n<resources>\n')
    for i in used_ids:
        f.write('  <item type="id" name="%s"/>\n' % i)
    f.write('</resources>\n')

with open(os.path.join(RES, 'values/public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py: pins each resource to its id in R.java. -->\n<resources>\n')
    for (t, n) in sorted(defined, key=lambda k: ids.get(k, 0)):
        if (t, n) in ids:
            f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, ids[(t, n)]))
    f.write('</resources>\n')
missing = sorted('%s/%s' % k for k in defined if k not in ids)
if missing:
    print('not in R.java (aapt picks their ids):', ' '.join(missing))
